// Stand-in for the ad-consent helper of another version of the app (used by EmiCnvActivity and
// NumberToWordCnvActivity): part of the ad service, which is not in this build; no consent form
// is needed, so ads may always be requested (and the ad stand-ins report "no ad").
package com.fendaria.unitconverter.utility;

import android.app.Activity;

public class ConsentManager {

    private ConsentManager() {
    }

    public boolean canRequestAds() {
        return true;
    }

    public static class ConsentManagerFactory {
        public static ConsentManager create(Activity activity) {
            return new ConsentManager();
        }
    }
}
