package cors.client;

import android.util.Log;

/**
 * The CORS client's log: info, warnings and errors always, debug lines only while debugging is on.
 */
public class CommandManager {
    private static boolean debugEnabled = false;

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
