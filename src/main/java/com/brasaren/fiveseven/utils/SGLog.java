package com.brasaren.fiveseven.utils;

import android.util.Log;

/**
 * The app's log: writes to the Android log only while switched on (SSApplication passes
 * Constant.DEBUG at start).
 */
public class SGLog {
    private static final String TAG = "SevenStar";
    private static boolean isDebug = false;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void d(String message) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void d(String message, Object object) {
        if (isDebug) {
            Log.d(TAG, message + object);
        }
    }

    public static void json(String message, String json) {
        if (isDebug) {
            Log.d(TAG, message + json);
        }
    }
}
