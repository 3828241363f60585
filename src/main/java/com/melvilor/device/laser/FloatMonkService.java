package com.melvilor.device.laser;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the float window of the type FloatWindowManager set, for as long as the service runs.
 */
public class FloatMonkService extends Service {
    private FloatWindowAttacher attacher = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start keeps the window already shown.
        if (null == attacher) {
            attacher = FloatWindowAttacher.create(this, FloatWindowManager.getInstance().getType());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (null != attacher) {
            attacher.detach();
            attacher = null;
        }
        super.onDestroy();
    }
}
