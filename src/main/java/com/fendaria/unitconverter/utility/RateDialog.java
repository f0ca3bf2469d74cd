/*
 * Builds and shows a dialog whose three buttons write to AppPreferences: Rate now and Never both
 * clear the show flag, and Later only resets the counter. setCancelable(false) blocks dismissal by
 * back or an outside touch, so the dialog closes only through one of the three buttons.
 */
package com.fendaria.unitconverter.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fendaria.unitconverter.R;

/**
 * Asks the user to rate the app. "Rate now" opens the store page and "Never" stops the asking for good;
 * "Later" restarts the counter so it asks again after the interval.
 */
public final class RateDialog {

    private RateDialog() {
    }

    public static void showRateDialog(final Activity activity) {
        // Same preferences file as every other AppPreferences, so callers checking isShowRateNow
        // see the choice at once.
        final AppPreferences preferences = new AppPreferences(activity);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before the launch, so it stays cleared even when no
                        // app can open the store page.
                        preferences.setShowRateNow(false);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            // A failed launch, such as no app handling the view intent, is logged
                            // so the screen does not crash.
                            AppLogger.log("Rate now: " + e.getMessage());
                        }
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The show flag stays true; only the counter starts again from 0.
                        preferences.setRateNowCounter(0);
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.setShowRateNow(false);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
