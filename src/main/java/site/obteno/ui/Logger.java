/*
 * Writes debug log lines through android.util.Log.d only when ApiConfig.isDebugBuild() returns
 * true, using either a fixed tag or one the caller supplies.
 */
package site.obteno.ui;

import android.util.Log;

/**
 * Logger class
 */
public class Logger {

    private static final String TAG = "x1";

    public static void debug(String info) {
        if (ApiConfig.isDebugBuild()) {
            Log.d(TAG, info);
        }
    }

    public static void debugTagged(String tag, String info) {
        if (ApiConfig.isDebugBuild()) {
            Log.d(tag, info);
        }
    }
}
