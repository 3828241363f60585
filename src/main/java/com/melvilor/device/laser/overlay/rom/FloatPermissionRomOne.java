package com.melvilor.device.laser.overlay.rom;

import android.content.Context;

public class FloatPermissionRomOne {

    public static boolean checkPermission(Context context) {
        return RomDetector.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        RomDetector.openAppSettings(context);
    }
}
