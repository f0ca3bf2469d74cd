package com.fendaria.unitconverter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.fendaria.unitconverter.adapter.UnitAdapter;
import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.NetworkChecker;
import com.fendaria.unitconverter.utility.RateDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Converts a clock time between two timezones chosen from this converter's unit list. Each unit
 * label doubles as the TimeZone ID, so the label and the zone name are always set together.
 */
public class TimezoneCnvActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    ImageView navBackIcon, shareIcon, settingsIcon;
    TextView titleText;
    CardView fromUnitCard, toUnitCard, infoCard;
    TextView fromValueText, fromUnitText, toValueText, toUnitText;
    TextView infoTitleText, hoursText, hoursLabelText, minutesText, minutesLabelText;
    TextView daylightSavingText;
    FloatingActionButton swapFab;
    RelativeLayout rootLayout;
    RelativeLayout admobBannerLayout;
    LinearLayout fbBannerLayout;

    // Facebook banner ad and interstitial ads
    AdView fbBannerView;
    com.google.android.gms.ads.interstitial.InterstitialAd amInterstitialAd;
    private InterstitialAd fbInterstitialAd;

    // Helpers
    ConverterDatabase prefsHelper;
    AppPreferences adConfig;
    NetworkChecker networkChecker;
    UnitAdapter unitAdapter;
    AnalyticsHelper analytics;
    /**
     * Replaced in onCreate with this converter's units. The picker changes each item's selected
     * flag in place.
     */
    ArrayList<UnitItem> unitList = new ArrayList<>();

    // Collected from intent
    Converter converter;

    // Local values
    private int fromUnitId = 1, toUnitId = 2;
    /**
     * Holds the unit labels used as TimeZone IDs. It stays null if no listed unit matches a stored
     * ID.
     */
    private String fromTimezone, toTimezone;

    /**
     * Method used to bind click listener of views
     */
    private void bindClickListeners() {
        // Toolbar
        navBackIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        // Time value and unit text views
        fromValueText.setOnClickListener(this);
        fromUnitText.setOnClickListener(this);
        toValueText.setOnClickListener(this);
        toUnitText.setOnClickListener(this);

        swapFab.setOnClickListener(this);
    }// Method ends

    /**
     * Function used to adjust toolbar padding for devices having lollipop or above version
     */
    private void applyStatusBarPadding() {
        // Check if device is having lollipop or above version then adjust toolbar padding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (toolbar != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // In multi-window mode the padding is removed. onMultiWindowModeChanged calls
                    // this again so it follows mode changes.
                    if (isInMultiWindowMode()) {
                        toolbar.setPadding(0, 0, 0, 0);
                    } else {
                        // Set padding to toolbar
                        toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                    }
                } else {
                    // Set padding to toolbar
                    toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                }
            }
        }
    }// Method ends

    /**
     * Function used to find view by id of individual layout
     * Note: This function will be called from onCreate method only
     */
    private void findViews() {
        // Toolbar and views inside it
        toolbar = findViewById(R.id.toolbar);
        navBackIcon = findViewById(R.id.ivNavBack);
        shareIcon = findViewById(R.id.ivShare);
        settingsIcon = findViewById(R.id.ivSettings);
        titleText = findViewById(R.id.tvTitle);

        // Card Views
        fromUnitCard = findViewById(R.id.cvFromUnit);
        toUnitCard = findViewById(R.id.cvToUnit);
        infoCard = findViewById(R.id.cvInfo);

        // Text Views
        fromValueText = findViewById(R.id.tvFromValue);
        fromUnitText = findViewById(R.id.tvFromUnit);
        toValueText = findViewById(R.id.tvToValue);
        toUnitText = findViewById(R.id.tvToUnit);

        // Time diff info
        infoTitleText = findViewById(R.id.tvInfoTitle);
        hoursText = findViewById(R.id.tvHours);
        hoursLabelText = findViewById(R.id.tvHoursStr);
        minutesText = findViewById(R.id.tvMinutes);
        minutesLabelText = findViewById(R.id.tvMinutesStr);
        daylightSavingText = findViewById(R.id.tvDaylightSavingMsg);

        swapFab = findViewById(R.id.fabSwap);
        rootLayout = findViewById(R.id.layoutRootView);

        // For AdMob and Facebook banner ads
        admobBannerLayout = findViewById(R.id.layoutBannerAdMob);
        fbBannerLayout = findViewById(R.id.layoutBannerFB);
    }// Method ends

    /**
     * Function used to load interstitial ad based on type of interstitial ad
     */
    private void loadInterstitialAd() {
        // Check if ads are removed
        if (!prefsHelper.isSkuValid("atoz.iap.remove_ads")) {
            // Check for internet connection
            if (networkChecker.isNetworkConnected()) {
                // Check if it is AdMob interstitial ad
                if (adConfig.getInterstitialType() == 1) {
                    // AdMob interstitial ad is loaded in onCreate
                } else if (adConfig.getInterstitialType() == 2) {
                    fbInterstitialAd.loadAd();
                }
            }
        }
    }// Method ends

    /**
     * Function used to share time conversion
     */
    private void shareConversion() {
        // A visible info card means the last calculation succeeded. Otherwise there are no results
        // to share.
        if (infoCard.getVisibility() == View.VISIBLE) {
            // Create share content
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Parts that are hidden or empty are left out. With equal offsets, only the title line
            // is included.
            String message = "\n\n" + ((infoTitleText.getVisibility() == View.VISIBLE) ? infoTitleText.getText().toString().trim() : "")
                    + ((hoursText.getVisibility() == View.VISIBLE && !hoursText.getText().toString().trim().isEmpty()) ? " " + hoursText.getText().toString().trim() + " " + hoursLabelText.getText().toString().trim() : "")
                    + ((minutesText.getVisibility() == View.VISIBLE && !minutesText.getText().toString().trim().isEmpty()) ? " " + minutesText.getText().toString().trim() + " " + minutesLabelText.getText().toString().trim() : "");
            // The value texts are shared as plain text, so any day suffix stays but its styling is
            // lost.
            String notes = (daylightSavingText.getVisibility() == View.VISIBLE) ? "\n\n" + daylightSavingText.getText().toString().trim() : "";
            String content = converter.getTitle()
                    + "\n" + getString(R.string.time_in_, fromUnitText.getText().toString().trim(), fromValueText.getText().toString().trim())
                    + "\n" + getString(R.string.time_in_, toUnitText.getText().toString().trim(), toValueText.getText().toString().trim())
                    + message
                    + notes
                    + "\n\n" + getString(R.string.calculated_using_app_) + "\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
        } else {
            Toast.makeText(this, getString(R.string.nothing_to_share_message), Toast.LENGTH_LONG).show();
        }
    }// Method ends

    /**
     * Function used to load banner ad based on banner ad config
     * Also it will handle failure as per failure ad config
     *
     * @param counter count used to track number of times banner ad has been tried to load
     */
    private void loadBannerAd(final int counter) {

        // Check if ads are removed
        if (!prefsHelper.isSkuValid("atoz.iap.remove_ads")) {

            // Check for internet connection
            if (networkChecker.isNetworkConnected()) {

                // Check banner ad config for converter screens
                if (adConfig.getBannerAdCnv() == 1) {

                    // AdMob banner ad
                    if (adConfig.getBannerTypeCnv() == 1) {
                        // Display AdMob banner ad
                        admobBannerLayout.setVisibility(View.VISIBLE);

                        // Pick ad size based on number of tries
                        com.google.android.gms.ads.AdView bannerView = new com.google.android.gms.ads.AdView(this);
                        // counter starts at 1. Attempts up to the "smart" try count use the first
                        // size, and later attempts use the second.
                        if (counter <= adConfig.getAdCountBannerAMTrySmart()) {
                            bannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        } else {
                            bannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        }

                        // Add ad id to banner ad view
                        bannerView.setAdUnitId(getString(R.string.ad_id_banner_am_cnv));

                        // Only the AdMob banner retries. The other network's banner just hides on
                        // error.
                        bannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // Hide banner ad
                                admobBannerLayout.setVisibility(View.GONE);

                                // Load again with incremental counter
                                if (counter < adConfig.getAdCountBannerAMTryFailure()) {
                                    // Each failure retries with a fresh view until counter reaches
                                    // the failure limit. For example, a limit of 3 gives attempts
                                    // 1, 2 and 3.
                                    loadBannerAd(counter + 1);
                                }
                            }
                        });

                        // Add received ad to layout
                        AppUtils.centerAdView(admobBannerLayout, bannerView);

                        // Request new ad for banner
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerView.loadAd(adRequest);
                    } else if (adConfig.getBannerTypeCnv() == 2) {
                        // Instantiate facebook banner ad object by passing placement id
                        fbBannerView = new AdView(this, getString(R.string.ad_id_banner_fb_cnv), AdSize.BANNER_HEIGHT_50);
                        // Add received ad to layout
                        fbBannerLayout.addView(fbBannerView);

                        // Create an ad listener object
                        AdListener fbAdlistener = new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Hide banner ad
                                fbBannerLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Display Facebook banner ad
                                fbBannerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };

                        // Request new ad for banner
                        fbBannerView.loadAd(
                                fbBannerView.buildLoadAdConfig()
                                        .withAdListener(fbAdlistener)
                                        .build());
                    } else {
                        // Hide banner ad
                        admobBannerLayout.setVisibility(View.GONE);
                        fbBannerLayout.setVisibility(View.GONE);
                    }
                } else { // Hide banner ad
                    admobBannerLayout.setVisibility(View.GONE);
                    fbBannerLayout.setVisibility(View.GONE);
                }
            } else { // Hide banner ad
                admobBannerLayout.setVisibility(View.GONE);
                fbBannerLayout.setVisibility(View.GONE);
            }
        } else { // Hide banner ad
            admobBannerLayout.setVisibility(View.GONE);
            fbBannerLayout.setVisibility(View.GONE);
        }
    }// Method ends

    /**
     * Function used to show interstitial ad on the basis of count
     * Note: This will be called when back button will be pressed or closed via navigation back button
     */
    private void showInterstitialAd() {
        // If purchase of remove ad not done then show ads
        if (!prefsHelper.isSkuValid("atoz.iap.remove_ads")) {

            // Check if ads are enabled and counter count greater than ads display count
            if (adConfig.getAdIntervalInterstitial() != 0 && adConfig.getAdCountInterstitial() >= adConfig.getAdIntervalInterstitial()) {

                // Check if connection available or not
                if (networkChecker.isNetworkConnected()) {

                    // Now display interstitial ad
                    // If interstitial ad type is AdMob
                    if (adConfig.getInterstitialType() == 1) {
                        // An interval of 0 turns these ads off. The counter is reset only when an
                        // ad is actually shown, so a missing or unloaded ad leaves the count to
                        // carry over. The AdMob object stays null until the load callback in
                        // onCreate succeeds.
                        if (amInterstitialAd != null) {
                            // Reset counter and show interstitial ad
                            adConfig.setAdCountInterstitial(0);
                            amInterstitialAd.show(this);
                        }
                    } else if (adConfig.getInterstitialType() == 2) {
                        // Show ad only if it is loaded
                        if (fbInterstitialAd.isAdLoaded()) {
                            // Reset counter and show interstitial ad
                            adConfig.setAdCountInterstitial(0);
                            fbInterstitialAd.show();
                        }
                    }
                }// if ends
            }// if ends
        }// if ends
    }// Method ends

    /**
     * Function used to show swap tutorial
     */
    private void showTutorial() {
        try {
            // Material Showcase View builder
            MaterialShowcaseView.Builder materialShowcaseViewBuilder = new MaterialShowcaseView.Builder(this)
                    .setTarget(swapFab) // Set target view
                    .setDismissText(getString(R.string.got_it_)) // Set button text
                    .setContentText(getString(R.string.swap_unit_message)) // Set content
                    .setDelay(1000) // Set Delay
                    .singleUse("swap") // Set Identifier
                    .setMaskColour(Color.parseColor(getString(R.string.showcase_mask_color))); // Set mask colour

            materialShowcaseViewBuilder.show();

            // Log to analytics
            analytics.logEvent("tutorial_begin", "content", "Timezone Converter");
        } catch (Exception e) {
            AppLogger.log("Error in showing material showcase: " + e.getMessage());
        }
    }// Method ends

    /**
     * Function used to show time picker
     */
    private void showTimePicker(final boolean isFrom, String value) {

        // Starts the picker at the time already shown. It falls back to the current device time
        // when the text is empty, has a single token, or holds numbers that cannot be read.
        int hour, minute;
        if (value.isEmpty()) {
            Calendar mcurrentTime = Calendar.getInstance();
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        } else {
            try {
                // Only the first two tokens are used, which drops any day suffix from a previous
                // result.
                String[] values = value.split(" ");
                if (values.length > 1) {
                    // The picker takes 24-hour values. For example, "11:30 PM" becomes "23:30", so
                    // hour = 23 and minute = 30.
                    String convertedTime = AppUtils.convertDateFormat("hh:mm a", "HH:mm", values[0] + " " + values[1]);
                    hour = Integer.valueOf(convertedTime.split(":")[0]);
                    minute = Integer.valueOf(convertedTime.split(":")[1]);
                } else {
                    Calendar mcurrentTime = Calendar.getInstance();
                    hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    minute = mcurrentTime.get(Calendar.MINUTE);
                }
            } catch (NumberFormatException e) {
                Calendar mcurrentTime = Calendar.getInstance();
                hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                minute = mcurrentTime.get(Calendar.MINUTE);

                // Log error
                AppLogger.log("Error in reading time: " + e.getMessage());
            }
        }

        // The picker follows the device's 12/24-hour setting, but the stored text is always
        // written back as "hh:mm a".
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        TimePickerDialog timePickerDialog;
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minuteOfHour, int second) {
                // The picked time is written to the tapped side, and that side becomes the source
                // for recomputing the opposite one.
                if (isFrom) {
                    // Set selected time into text view
                    fromValueText.setText(AppUtils.convertDateFormat("HH:mm", "hh:mm a", hourOfDay + ":" + minuteOfHour));

                    // Change value in second text view
                    updateTimeDifference(true, fromValueText.getText().toString().trim(), fromTimezone, toTimezone);
                } else {
                    // Set selected time into text view
                    toValueText.setText(AppUtils.convertDateFormat("HH:mm", "hh:mm a", hourOfDay + ":" + minuteOfHour));

                    // Change value in second text view
                    updateTimeDifference(false, toValueText.getText().toString().trim(), toTimezone, fromTimezone);
                }
            }
        }, hour, minute, is24HourFormat);

        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.setOkText(R.string.set);
        // Show dialog
        timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
    }// Method ends

    /**
     * Function used to start swap animation on views of layout
     */
    private void startSwapAnimation() {
        // Load Animations
        final Animation swapAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_swap),
                fromUnitAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_from_unit),
                fromUnitReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_from_unit_reverse),
                toUnitAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_to_unit),
                toUnitReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_to_unit_reverse);

        // Start animation
        swapFab.startAnimation(swapAnimation);
        fromUnitCard.startAnimation(fromUnitAnimation);
        toUnitCard.startAnimation(toUnitAnimation);

        // The listener is attached after startAnimation. This still works because the end callback
        // fires later, on the UI thread.
        fromUnitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap itself happens halfway, when the cards finish sliding out. They then
                // slide back in already showing the swapped units.
                fromUnitCard.startAnimation(fromUnitReverseAnimation);
                toUnitCard.startAnimation(toUnitReverseAnimation);

                // Change value in second text
                changeUnit(true, true, toUnitId, toUnitText.getText().toString());

                // Change unit in preferences
                prefsHelper.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The unit texts and the swap button are not clickable while the rotation runs. This keeps
        // a second swap or a unit pick from overlapping the change applied at the halfway point.
        swapAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disable clicks
                swapFab.setClickable(false);
                fromUnitText.setClickable(false);
                toUnitText.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Enable clicks
                swapFab.setClickable(true);
                fromUnitText.setClickable(true);
                toUnitText.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }// Method ends

    /**
     * Function used to change to and from unit based on  isSwap value
     *
     * @param isSwap   boolean value used to identify weather convert and swap function is called or
     *                 only unit change happen
     * @param isFrom   boolean value used to identify changed unit is from unit or to unit
     * @param unitId   selected unit id
     * @param unitName selected unit name
     */
    private void changeUnit(boolean isSwap, boolean isFrom, int unitId, String unitName) {
        // Change value in second text view
        if (isFrom) {
            // If from and to unit are same then chage both
            if (toUnitId == unitId) {
                // Picking the unit already shown on the other side moves the old "from" unit
                // there, so both sides never hold the same unit. A swap relies on this: it passes
                // the "to" unit as the new "from".
                toUnitId = fromUnitId;
                toUnitText.setText(fromUnitText.getText().toString().trim());
                toTimezone = fromUnitText.getText().toString().trim();
            }

            // Change from unit text
            fromUnitId = unitId;
            // The unit text and the zone string are updated together. updateTimeDifference reads
            // the zone string, while sharing and analytics read the text.
            fromUnitText.setText(unitName);
            fromTimezone = unitName;

            // Strips any day suffix left from an earlier result so this side's time can be reused
            // unchanged as the input.
            String[] values = fromValueText.getText().toString().trim().split(" ");
            if (values.length > 1) {
                fromValueText.setText(values[0] + " " + values[1]);
            }
            // After a unit change, the side whose unit changed keeps its time, and the other side
            // is recomputed from it.
            updateTimeDifference(true, fromValueText.getText().toString().trim(), fromTimezone, toTimezone);

        } else {
            // If from and to unit are same then chage both
            if (fromUnitId == unitId) {
                // The same collision rule applies for the "to" side: the old "to" unit moves to
                // "from".
                fromUnitId = toUnitId;
                fromUnitText.setText(toUnitText.getText().toString().trim());
                fromTimezone = toUnitText.getText().toString().trim();
            }

            // Change to unit text
            toUnitId = unitId;
            toUnitText.setText(unitName);
            toTimezone = unitName;

            String[] values = toValueText.getText().toString().trim().split(" ");
            if (values.length > 1) {
                toValueText.setText(values[0] + " " + values[1]);
            }
            // Here the "to" side is the source, so the zone arguments are passed in reverse order.
            updateTimeDifference(false, toValueText.getText().toString().trim(), toTimezone, fromTimezone);
        }

        // Log event to analytics
        analytics.logEvent("Change Unit",
                isSwap ? "Unit Swapped" : "Unit Changed",
                getString(R.string.track_unit_change, fromUnitText.getText().toString().trim(), toUnitText.getText().toString().trim()));
    }// Method ends

    /**
     * Takes the edited side's time and zone first, and writes the converted time into the opposite
     * value text. isFromTime says which side was edited. Any empty input, and any exception, hides
     * the info card instead of showing stale results.
     */
    void updateTimeDifference(boolean isFromTime, String inputTime, String fromTimezone, String toTimezone) {
        try {
            // A null zone name throws here, inside the try. It ends in the catch below, which also
            // hides the card.
            if (inputTime.equals("") || fromTimezone.equals("") || toTimezone.equals("")) {
                infoCard.setVisibility(View.GONE);
                return;
            }

            // The edited text may still carry the day suffix from an earlier result, for example
            // "05:00 AM next day". Keeping only the first two tokens leaves the "hh:mm a" part.
            String[] values = inputTime.split(" ");
            if (values.length > 1) {
                inputTime = values[0] + " " + values[1];
            }
            // Build date and time format
            inputTime = new SimpleDateFormat("dd-MMM-yyyy ").format(new Date()) + inputTime;

            // An ID that TimeZone does not recognise resolves to GMT rather than failing, so a bad
            // label gives GMT-based results without an error.
            TimeZone fromTimeZone = TimeZone.getTimeZone(fromTimezone);
            TimeZone toTimeZone = TimeZone.getTimeZone(toTimezone);

            // Calculate from local date/time
            SimpleDateFormat sdfLocal = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            // Parsed in the device zone. This instant is used only to print the calendar date in
            // the daylight saving message.
            Date date = sdfLocal.parse(inputTime);

            // Calculate from timezone date/time
            sdfLocal.setTimeZone(fromTimeZone);
            // Parsing the same wall time with the source zone gives the real instant. For example,
            // "11:30 PM" in UTC is 23:30Z, whatever the device zone is.
            Date fromDate = sdfLocal.parse(inputTime);

            // Calculate to timezone date/time
            SimpleDateFormat sdfTo = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            // Formatting fromDate with this formatter gives the wall time in the target zone. For
            // example, 23:30Z in a +05:30 zone is 05:00 AM on the following day.
            sdfTo.setTimeZone(toTimeZone);

            // Check if day is same then set corresponding message
            String fromDay = AppUtils.convertDateFormat("dd-MMM-yyyy hh:mm a", "yyyyMMdd", inputTime);
            // fromDay is read straight from the typed string, so it is the date in the source zone.
            // toDay is the date in the target zone.
            String toDay = AppUtils.convertDateFormat("dd-MMM-yyyy hh:mm a", "yyyyMMdd", sdfTo.format(fromDate));
            String dayExtra;

            // The dates are compared as yyyyMMdd numbers, so 31 Jan to 01 Feb counts as the next
            // day.
            if (Integer.parseInt(fromDay) == Integer.parseInt(toDay)) {
                dayExtra = " " + getString(R.string.same_day);
            } else if (Integer.parseInt(fromDay) > Integer.parseInt(toDay)) {
                dayExtra = " " + getString(R.string.previous_day);
            } else {
                dayExtra = " " + getString(R.string.next_day);
            }

            // Convert converted time to 12 hour format Ex. 08:00 AM
            String timeStr = AppUtils.convertDateFormat("dd-MMM-yyyy hh:mm a", "hh:mm a", sdfTo.format(fromDate));

            // The suffix always starts with a space. That is what lets the two-token split in this
            // method and in changeUnit strip it off again.
            SpannableString spanString = new SpannableString(timeStr + dayExtra);
            int spanStart = timeStr.length();
            int spanEnd = timeStr.length() + dayExtra.length();
            // Only the appended day text is shrunk to 60% and recoloured. The span covers
            // [timeStr.length(), total length), so the time itself keeps its normal style.
            spanString.setSpan(new RelativeSizeSpan(0.6f), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.appColorTextDark)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The edited side keeps its own text. Only the opposite side is overwritten with the
            // styled result.
            if (isFromTime) {
                toValueText.setText(spanString);
            } else {
                fromValueText.setText(spanString);
            }
            infoCard.setVisibility(View.VISIBLE);

            // Calculate timezone difference
            long millis = fromDate.getTime();
            // Both offsets are taken at the same instant, so a zone currently in daylight saving
            // time is compared using its shifted offset.
            int fromOffset = fromTimeZone.getOffset(millis);
            int toOffset = toTimeZone.getOffset(millis);

            // Checks if both timezone are same then append string
            if (fromOffset == toOffset) {
                // Equal offsets show a single "same time" line with extra bottom padding. The hour
                // and minute views are hidden, so sharing skips them.
                infoTitleText.setPadding(0, 0, 0, (int) AppUtils.dpToPx(this, 8f));
                infoTitleText.setText(getString(R.string.same_time_message, fromTimezone, toTimezone));
                hoursLabelText.setVisibility(View.GONE);
                hoursText.setVisibility(View.GONE);
                minutesLabelText.setVisibility(View.GONE);
                minutesText.setVisibility(View.GONE);
            } else {
                infoTitleText.setPadding(0, 0, 0, 0);
                long duration;
                int hours = 0, minutes = 0;

                // The larger offset is treated as "ahead", and the message always names the source
                // zone. Example: +05:30 vs 0 gives duration 19,800,000 ms, so hours = 5.
                if (fromOffset > toOffset) {
                    infoTitleText.setText(getString(R.string.ahead_time_message, fromTimezone));
                    duration = fromOffset - toOffset;
                    hours = (int) (duration / (1000 * 60 * 60));
                    // The remainder after whole hours becomes minutes. Example: (19,800,000 −
                    // 18,000,000) / 60,000 = 30. A zero hours or minutes value hides its view
                    // below.
                    minutes = (int) (duration - hours * 1000 * 60 * 60) / (1000 * 60);
                } else {
                    infoTitleText.setText(getString(R.string.behind_time_message, fromTimezone));
                    duration = toOffset - fromOffset;
                    hours = (int) (duration / (1000 * 60 * 60));
                    minutes = (int) (duration - hours * 1000 * 60 * 60) / (1000 * 60);
                }

                // Display hours view
                if (hours <= 0) {
                    hoursLabelText.setVisibility(View.GONE);
                    hoursText.setVisibility(View.GONE);
                } else {
                    hoursLabelText.setVisibility(View.VISIBLE);
                    hoursLabelText.setText(getResources().getQuantityString(R.plurals.hours, hours));
                    hoursText.setVisibility(View.VISIBLE);
                    hoursText.setText(Integer.toString(hours));
                }

                // Display minutes layout
                if (minutes <= 0) {
                    minutesLabelText.setVisibility(View.GONE);
                    minutesText.setVisibility(View.GONE);
                } else {
                    minutesLabelText.setVisibility(View.VISIBLE);
                    minutesLabelText.setText(getResources().getQuantityString(R.plurals.minutes, minutes));
                    minutesText.setVisibility(View.VISIBLE);
                    minutesText.setText(Integer.toString(minutes));
                }

                // Check if any of one timezone is in daylight saving mode
                boolean isFromDaylightSaving = fromTimeZone.inDaylightTime(sdfLocal.parse(inputTime));
                // sdfLocal now parses in the source zone, so both zones are checked at the
                // converted instant. The message appears if either zone is in daylight saving time.
                boolean isToDaylightSaving = toTimeZone.inDaylightTime(new Date(fromDate.getTime()));

                if (isFromDaylightSaving || isToDaylightSaving) {
                    daylightSavingText.setVisibility(View.VISIBLE);

                    // Date format object
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                    String currentDate = dateFormat.format(date);

                    // Unit texts are chosen by which side was edited, so the edited zone's name
                    // always fills the last placeholder of the one-zone message.
                    if (isFromDaylightSaving && isToDaylightSaving) {
                        daylightSavingText.setText(getString(R.string.daylight_saving_msg_both_time_zones,
                                currentDate, ((isFromTime) ? fromUnitText.getText().toString().trim() : toUnitText.getText().toString().trim())));
                    } else if (isFromDaylightSaving) {
                        daylightSavingText.setText(getString(R.string.daylight_saving_msg_one_time_zone,
                                (isFromTime) ? fromUnitText.getText().toString().trim() : toUnitText.getText().toString().trim(),
                                currentDate,
                                (isFromTime) ? fromUnitText.getText().toString().trim() : toUnitText.getText().toString().trim()));
                    } else {
                        daylightSavingText.setText(getString(R.string.daylight_saving_msg_one_time_zone,
                                (isFromTime) ? toUnitText.getText().toString().trim() : fromUnitText.getText().toString().trim(),
                                currentDate,
                                (isFromTime) ? fromUnitText.getText().toString().trim() : toUnitText.getText().toString().trim()));
                    }
                } else {
                    daylightSavingText.setVisibility(View.GONE);
                }

            }

            // Log event to analytics
            String content = fromUnitText.getText().toString() + " : " + fromValueText.getText().toString() + " <=> " +
                    toUnitText.getText().toString() + " : " + toValueText.getText().toString() + " : Time Difference :" +
                    hoursText.getText().toString() + hoursLabelText.getText().toString() + ":" + minutesText.getText().toString() + minutesLabelText.getText().toString();
            analytics.logEvent("Change Unit", "Unit Changed", content);
        } catch (Exception e) {
            infoCard.setVisibility(View.GONE);
            AppLogger.log("Error in calculating time diff: " + e.toString());
        }
    }// Method ends

    /**
     * Function used to show unit picker dialog
     */
    void showUnitPicker(int unitId, final boolean isFrom) {
        // Create Alert Dialog of unit picker
        final Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        dialog.setContentView(R.layout.layout_dialog_list_with_search);

        // Bind Views
        final EditText searchInputEdit = dialog.findViewById(R.id.edtSearch);
        final ListView unitListView = dialog.findViewById(R.id.lvItems);
        ImageView closeIcon = dialog.findViewById(R.id.ivClose);

        // Change hint for search text input
        searchInputEdit.setHint(R.string.search_timezone_hint);

        // Mark unit selected if exist
        int selectedPosition = -1;
        // Flags exactly one item as selected (the current unit), or none if the ID is not in the
        // list.
        if (unitList.size() > 0) {
            for (int i = 0; i < unitList.size(); i++) {
                if (unitList.get(i).getUnitId() == unitId) {
                    unitList.get(i).setSelected(true);
                    selectedPosition = i;
                } else {
                    unitList.get(i).setSelected(false);
                }
            }
        }

        // Set adapter to list view
        final int finalSelectedPosition = selectedPosition;
        // Posted so it runs after the adapter assignment below, when the list has rows to scroll
        // to.
        unitListView.post(new Runnable() {
            @Override
            public void run() {
                // Make selected item visible by default
                if (finalSelectedPosition != -1) {
                    unitListView.setSelection(finalSelectedPosition);
                }
            }
        });

        // No adapter is set for an empty list. Typing then does nothing until the text is cleared,
        // which builds an adapter anyway.
        if (unitList.size() > 0) {
            unitAdapter = new UnitAdapter(this, unitList, converter.getType());
            unitListView.setAdapter(unitAdapter);
        }

        // Add text change listener
        searchInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search builds a fresh adapter over the full list to undo the
                // filter.
                if (s.length() > 0) {
                    if (unitAdapter != null) {
                        // call filter function
                        unitAdapter.getFilter().filter(s);
                    }
                } else {
                    // set adapter again to enable all items
                    unitAdapter = new UnitAdapter(TimezoneCnvActivity.this, unitList, converter.getType());
                    unitListView.setAdapter(unitAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Add listener to list item
        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Click positions index the filtered list, not unitList, because they differ once a
            // search is active. Every pick also counts toward the interstitial interval.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hide keyboard
                AppUtils.hideKeyboard(TimezoneCnvActivity.this, view);

                // Increase ad display counter to interstitial ad
                adConfig.setAdCountInterstitial(adConfig.getAdCountInterstitial() + 1);

                // Change unit based on isFrom value
                changeUnit(false, isFrom,
                        unitAdapter.getFilteredUnits().get(position).getUnitId(),
                        unitAdapter.getFilteredUnits().get(position).getLabel());

                // Change unit in preferences
                prefsHelper.setConverterUnits(converter.getType(), fromUnitId, toUnitId);

                // Dismiss current dialog
                dialog.dismiss();
            }
        });

        // Set listener to dialog close icon
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog closes only through the close icon, the back key, or a pick.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }// Method ends

    /**
     * 101 matches the settings request in onClick. Recreating reloads the unit list in case units
     * were enabled or disabled there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check if request code is settings request or not
        if (requestCode == 101) {
            // Recreate if converter is still enabled, else close
            if (prefsHelper.isConverterEnabled(converter.getType())) {
                recreate();
            } else {
                finish();
            }
        }
    }// Method ends

    /**
     * When the rate dialog is due, it is shown instead, and this press neither shows an
     * interstitial nor closes the activity.
     */
    @Override
    public void onBackPressed() {
        // Check if rate dialog shold be showed then show else show exit ad and kill activity
        if (adConfig.isShowRateNow() && adConfig.getRateNowCounter() >= adConfig.getRateNowInterval()) {
            RateDialog.showRateDialog(this);
        } else {
            // Show interstitial ad and kill
            showInterstitialAd();
            super.onBackPressed();
        }
    }// Method ends

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivShare: // Share icon
                AppUtils.hideKeyboard(this, view);

                // Log to analytics
                analytics.logEvent("share", "content_type", "Share Converter");

                // Share converter
                shareConversion();
                break;

            case R.id.ivNavBack: // Navigation back icon
                onBackPressed();
                break;

            case R.id.ivSettings: // Settings icon
                startActivityForResult(new Intent(this, SettingsActivity.class), 101);
                break;

            case R.id.tvFromValue: // From value text
                AppUtils.hideKeyboard(this, view);
                showTimePicker(true, fromValueText.getText().toString().trim());
                break;

            case R.id.tvFromUnit: // From unit text
                AppUtils.hideKeyboard(this, view);
                showUnitPicker(fromUnitId, true);
                break;

            case R.id.tvToValue: // To value text
                AppUtils.hideKeyboard(this, view);
                showTimePicker(false, toValueText.getText().toString().trim());
                break;

            case R.id.tvToUnit: // To unit text
                AppUtils.hideKeyboard(this, view);
                showUnitPicker(toUnitId, false);
                break;

            case R.id.fabSwap: // Swap Button
                AppUtils.hideKeyboard(this, view);
                startSwapAnimation();
                break;
        }
    }// Method ends

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made translucent before the layout is set. applyStatusBarPadding then
        // pushes the toolbar below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone_cnv);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Initialize variables
        analytics = new AnalyticsHelper(this);
        prefsHelper = new ConverterDatabase(this);
        adConfig = new AppPreferences(this);
        networkChecker = new NetworkChecker(this);

        // Find views for action bar, views in activity and on navigation view
        findViews();

        // Bind views to click listeners
        bindClickListeners();

        // Apply status bar padding for lollipop and above
        applyStatusBarPadding();

        // Check for intent to get calling category
        if (getIntent() != null) {
            if (getIntent().hasExtra("objConverter")) {
                // Get converter type
                converter = getIntent().getParcelableExtra("objConverter");
            } else {
                // Display error message and finish with cancelled result
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else {
            // Display error message and finish with cancelled result
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Set title of screen
        titleText.setText(converter.getTitle());

        // Fetch units of this converter and set to unit list
        unitList = prefsHelper.getUnits(converter.getType(), false);

        // If count of units is 0 or one then display error message and exit
        if (unitList.size() > 1) {
            // Check if a unit id was passed in the intent
            if (getIntent() != null && getIntent().hasExtra("unitId")) {
                // A unit passed in the intent becomes "from". "to" becomes the first other unit in
                // list order.
                fromUnitId = getIntent().getIntExtra("unitId", 0);
                toUnitId = -1;

                // Fetch second unit
                for (UnitItem unitItem : unitList) {
                    if (unitItem.getUnitId() != fromUnitId) {
                        toUnitId = unitItem.getUnitId();
                        toUnitText.setText(unitItem.getLabel());
                        toTimezone = unitItem.getLabel();
                        break;
                    }
                }

                // Check for valid value of units
                if (fromUnitId == 0 || toUnitId == -1) {
                    // A missing intent unit reads as 0. -1 means no second unit differs from it.
                    Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Fetch from unit label
                    for (UnitItem unitItem : unitList) {
                        if (unitItem.getUnitId() == fromUnitId) {
                            fromUnitText.setText(unitItem.getLabel());
                            fromTimezone = unitItem.getLabel();
                        }
                    }
                    // Store unit in preference
                    prefsHelper.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
                }
            } else {
                // Fetch units from preferences
                int[] unitIds = prefsHelper.getConverterUnitIds(converter.getType());
                // The first two entries are taken as the saved from and to unit IDs.
                fromUnitId = unitIds[0];
                toUnitId = unitIds[1];

                // get unit labels from prefs and set
                for (UnitItem unitItem : unitList) {
                    // When both saved IDs are equal, only the "from" label is filled. That leaves
                    // "to" empty and triggers the default below.
                    if (unitItem.getUnitId() == fromUnitId) {
                        fromUnitText.setText(unitItem.getLabel());
                        fromTimezone = unitItem.getLabel();
                    } else if (unitItem.getUnitId() == toUnitId) {
                        toUnitText.setText(unitItem.getLabel());
                        toTimezone = unitItem.getLabel();
                    }
                }

                // if any one of unit is empty that show default units
                if (fromUnitText.getText().toString().isEmpty() || toUnitText.getText().toString().isEmpty()) {
                    // The size check above guarantees indexes 0 and 1 exist. The defaults are
                    // saved so the next launch starts with them.
                    fromUnitText.setText(unitList.get(0).getLabel());
                    fromUnitId = unitList.get(0).getUnitId();
                    fromTimezone = unitList.get(0).getLabel();

                    toUnitText.setText(unitList.get(1).getLabel());
                    toUnitId = unitList.get(1).getUnitId();
                    toTimezone = unitList.get(1).getLabel();

                    // Save this unit in preferences
                    prefsHelper.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
                }
            }
        } else {
            // Display error message and exit
            Toast.makeText(this, getString(R.string.enable_sub_converters_message, converter.getTitle()), Toast.LENGTH_LONG).show();
            finish();
        }

        // The current device clock time is used as the wall time in the "from" zone, not converted
        // into it.
        fromValueText.setText(new SimpleDateFormat("hh:mm a").format(new Date()));
        updateTimeDifference(true, fromValueText.getText().toString().trim(), fromTimezone, toTimezone);

        // Check if app is running in multiwindow mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Show tutorial if app is in full screen mode
            if (!isInMultiWindowMode()) {
                showTutorial();
            }
        } else {
            showTutorial();
        }

        // Instantiate a Facebook InterstitialAd object
        fbInterstitialAd = new InterstitialAd(this, getString(R.string.ad_id_interstitial_fb));

        // Load AdMob interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loaded here for every user and every interstitial type. showInterstitialAd uses the
        // result only when the type is 1.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.ad_id_interstitial_am), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        amInterstitialAd = null;
                        AppLogger.log("Ads Error " + loadAdError.toString());
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        amInterstitialAd = interstitialAd;
                    }
                });

        // Load interstitial and banner ads
        if (adConfig.getAdIntervalInterstitial() != 0) {
            // An interval of 0 skips loading, matching the check in showInterstitialAd.
            loadInterstitialAd();
        }
        // The first attempt is counter 1, which loadBannerAd compares against the try limits.
        loadBannerAd(1);
    }// Method ends

    @Override
    protected void onDestroy() {
        if (fbBannerView != null) {
            fbBannerView.destroy();
        }
        // Destroy interstitial ad resources
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }// Method ends

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Log to analytics
        analytics.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "Timezone Converter");

        // Adjust toolbar padding
        applyStatusBarPadding();
    }// Method ends

    @Override
    protected void onResume() {
        super.onResume();

        // Log screen view
        analytics.logEvent(converter.getTitle(), "", "");
    }// Method ends
}// Activity class ends
