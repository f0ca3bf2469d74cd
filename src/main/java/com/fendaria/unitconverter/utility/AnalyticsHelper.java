/*
 * Takes a context it does not keep and writes each category, action and label triple to the debug
 * log.
 */
package com.fendaria.unitconverter.utility;

import android.content.Context;

/** No analytics service in this build: each event is written to the log. */
public class AnalyticsHelper {

    public AnalyticsHelper(Context context) {
    }

    public void logEvent(String category, String action, String label) {
        AppLogger.logDebug("event: " + category + " / " + action + " / " + label);
    }
}
