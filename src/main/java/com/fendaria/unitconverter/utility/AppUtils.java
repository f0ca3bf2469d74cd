/*
 * Collects stateless static helpers shared by the screens, covering layout measurements, banner
 * placement, intent building, input checks and text conversions. The lookups that can fail
 * (package info, date parsing, URL rewriting) catch the error, log it and return a fallback,
 * either an empty string or the input unchanged, instead of throwing. createConverterIntent is
 * where a converter's type decides which screen opens. serviceUrl lets a system property send
 * every service address to another host.
 */
package com.fendaria.unitconverter.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fendaria.unitconverter.AgeCnvActivity;
import com.fendaria.unitconverter.ColorCnvActivity;
import com.fendaria.unitconverter.CommonCnvActivity;
import com.fendaria.unitconverter.CurrencyCnvActivity;
import com.fendaria.unitconverter.TimezoneCnvActivity;
import com.fendaria.unitconverter.model.Converter;
import com.google.android.gms.ads.AdView;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppUtils {

    private AppUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen; the method then returns 0
        // and callers add no padding.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package's versionName can be null; it is mapped to empty so callers can
            // concatenate the result.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            AppLogger.log("getAppVersionName: " + e.getMessage());
            return "";
        }
    }

    /** Adds the banner to the container, centred. */
    public static void centerAdView(RelativeLayout container, AdView adView) {
        // A view can have only one parent and addView throws when it already has one, so the
        // banner is detached first; this also lets the same AdView move between containers.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(adView, params);
    }

    /** The converter's screen: 9 time zone, 10 colour, 11 currency, 12 age, others the common one. */
    public static Intent createConverterIntent(Context context, Converter converter) {
        Class<?> screen;
        // For example, type 11 opens CurrencyCnvActivity, while types 1 and 7 both fall through to
        // the common screen.
        switch (converter.getType()) {
            case 9:
                screen = TimezoneCnvActivity.class;
                break;
            case 10:
                screen = ColorCnvActivity.class;
                break;
            case 11:
                screen = CurrencyCnvActivity.class;
                break;
            case 12:
                screen = AgeCnvActivity.class;
                break;
            default:
                screen = CommonCnvActivity.class;
                break;
        }
        Intent intent = new Intent(context, screen);
        // The whole Converter, including its units when set, is parcelled into this extra, and the
        // chosen screen reads it back under the same key.
        intent.putExtra("objConverter", converter);
        return intent;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view there is no window token to pass, so nothing is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** No material library here: the message shows as a toast. */
    public static void showSnackbar(Activity activity, View root, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isValidEmail(String email) {
        // Null is rejected before matching; the platform pattern checks only the form of the
        // address, not whether it exists.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * e.g. ("hh:mm a", "HH:mm", "11:30 PM") gives "23:30"; the value unchanged when it does not parse.
     * The default locale is used, as the callers format the values they pass with it.
     */
    public static String convertDateFormat(String fromPattern, String toPattern, String value) {
        try {
            // Fresh formatters on each call, since SimpleDateFormat keeps mutable state; parse
            // throws ParseException when the start of the value does not fit fromPattern, and that
            // lands in the catch below.
            Date date = new SimpleDateFormat(fromPattern).parse(value);
            return new SimpleDateFormat(toPattern).format(date);
        } catch (Exception e) {
            AppLogger.log("convertDateFormat: " + e.getMessage());
            return value;
        }
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp at a density of 2.0 gives 32.0 px; the float is returned unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A short press animation: the view shrinks a little and springs back. */
    public static void playClickEffect(Activity activity, final View view) {
        // Each half lasts 80 ms, so a press takes about 160 ms; the spring-back starts only when
        // the shrink has ended.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
            }
        }).start();
    }

    /**
     * The app's service addresses pass through here: with the system property webservice.host set
     * (e.g. http://127.0.0.1:8080) the scheme, host and port are replaced by it, path and query kept.
     */
    public static String serviceUrl(String url) {
        // Read on every call, so setting or clearing the property takes effect without a restart.
        String host = System.getProperty("webservice.host");
        if (host == null || host.isEmpty()) {
            return url;
        }
        try {
            URI uri = new URI(url);
            // Raw path and query keep their percent-escapes as written, so nothing is decoded or
            // encoded twice; user info and fragment are dropped. For example, path
            // /api/getCurrency with query x=1 becomes the host followed by /api/getCurrency?x=1.
            String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
            // One trailing slash is trimmed so it does not double up with the path's leading
            // slash; only one slash is removed.
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            return host + rest;
        } catch (Exception e) {
            AppLogger.log("serviceUrl: " + e.getMessage());
            return url;
        }
    }
}
