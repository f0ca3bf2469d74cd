// Stand-in for Google Mobile Ads' AdView: an empty banner view; the ad service is not part of
// this build, so every load reports "no ad" to the listener (posted on the main thread, as the
// app's failure handler starts a new load).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    // No ad is ever shown, so the size and the unit id are not used.
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        // No check that a size and unit id are set; the real loadAd throws IllegalStateException
        // without them.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(new LoadAdError(3, "No ad to show."));
            }
        });
    }
}
