package com.melvilor.device.laser.overlay.rom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Tells which ROM the phone runs; below M each of them keeps the overlay permission in its own
 * place (app ops), opened from the app's settings page.
 */
public class RomDetector {

    public static boolean isRomOne() {
        return Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isRomTwo() {
        return !getSystemProperty("ro.miui.ui.version.name").isEmpty();
    }

    public static boolean isSettingsPageRom() {
        return Build.MANUFACTURER.toUpperCase().contains("HUAWEI");
    }

    public static boolean isRomThree() {
        return Build.MANUFACTURER.contains("QiKU") || Build.MANUFACTURER.contains("360");
    }

    private static String getSystemProperty(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * App ops check of the overlay operation (24); true where app ops do not exist (below KITKAT).
     */
    static boolean checkOverlayOp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName()) == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the app's own settings page, where these ROMs list the overlay permission.
     */
    static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
