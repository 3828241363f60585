/*
 * Handles a media-mounted broadcast by storing the mounted volume's path in
 * StorageUtils.usbOtgPath, keeping the previous value when the path is empty.
 */
package com.melvilor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SDCardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_MOUNTED == intent.getAction()) {
            String path = intent.getData().getPath();
            if (!TextUtils.isEmpty(path)) {
                StorageUtils.usbOtgPath = path;
            }
        }
    }
}
