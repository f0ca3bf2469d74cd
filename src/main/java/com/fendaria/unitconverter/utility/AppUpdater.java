/*
 * Does all its work in the constructor: any update type other than 1 or 2, including 0, starts
 * nothing. The intent carries the type in the maintenanceType extra, and the result comes back to
 * the calling activity under request code 777.
 */
package com.fendaria.unitconverter.utility;

import android.app.Activity;
import android.content.Intent;

import com.fendaria.unitconverter.ForceUpdateActivity;

/**
 * Starts ForceUpdateActivity for request 777 when the stored update type is 1 (force update) or
 * 2 (under maintenance); the caller's onActivityResult handles the result.
 */
public class AppUpdater {

    private static final int REQUEST_UPDATE = 777;

    public AppUpdater(Activity activity, int updateType) {
        if (updateType == 1 || updateType == 2) {
            Intent intent = new Intent(activity, ForceUpdateActivity.class);
            intent.putExtra("maintenanceType", updateType);
            activity.startActivityForResult(intent, REQUEST_UPDATE);
        }
    }

    // The check runs once, when Home is created; nothing is held between these calls.
    public void onResume() {
    }

    public void onDestroy() {
    }
}
