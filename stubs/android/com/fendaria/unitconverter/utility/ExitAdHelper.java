// Stand-in for the exit-ad helper of another version of the app (used by EmiCnvActivity and
// NumberToWordCnvActivity in their back handling): part of the ad service, which is not in this
// build, so there is never an exit ad and the screen is simply left.
package com.fendaria.unitconverter.utility;

import android.app.Activity;

public class ExitAdHelper {

    private ExitAdHelper() {
    }

    public static void showExitAd(Activity activity) {
        activity.finish();
    }
}
