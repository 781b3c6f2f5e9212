/*
 * Sends debug, warning and error messages to Android's log, all under the one tag EssentialKit so
 * they can be filtered together.
 */
package com.priterex.android.essentialkit.utilities;

import android.util.Log;

public class Logger {
    private static final String TAG = "EssentialKit";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
