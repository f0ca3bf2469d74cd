/*
 * Static helpers that write to the system log under one tag: log at error level and logDebug at
 * debug level, with String.valueOf turning a null message into "null".
 */
package com.fendaria.unitconverter.utility;

import android.util.Log;

public final class AppLogger {

    private static final String TAG = "UnitConverter";

    private AppLogger() {
    }

    public static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
