/*
 * Writes the SDK's log lines to android.util.Log at info, warn, error or debug level;
 * String.valueOf turns a null message into the text "null".
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * The SDK's log. Everything goes to android.util.Log under the caller's tag.
 */
public class AppLogger {
    public static final String TAG = "NorroVia";
    /**
     * Only debug, and so printTagLog and printLog, checks this switch; info, warn and error always
     * write.
     */
    public static boolean debugEnabled = true;

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void printTagLog(String tag, String msg) {
        debug(tag, msg);
    }

    public static void printLog(String msg) {
        debug(TAG, msg);
    }
}
