/*
 * Computes the span between a birth date and a reference "today" date, both chosen through date
 * pickers. It shows the age and the time left until the next birthday as year, month and day
 * parts, and can share the result as plain text. onCreate wires views and helpers, requires a
 * Converter extra and presets today's date. Every later calculation runs from the picker's
 * date-set callback. Banner and interstitial ads depend on the purchase check, network state and
 * AppPreferences. An interstitial counter in AppPreferences goes up each time a picker opens and
 * is reset when an interstitial is shown on back navigation.
 */
package com.fendaria.unitconverter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.NetworkChecker;
import com.fendaria.unitconverter.utility.RateDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One onClick handles the back, share and settings icons and both date fields, telling them apart
 * by view id.
 */
public class AgeCnvActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    ImageView navBackIcon;
    ImageView shareIcon;
    ImageView settingsIcon;
    TextView titleText;
    TextView todayText;
    TextView birthDateText;
    TextView ageYearsText;
    TextView ageYearsLabel;
    TextView ageMonthsText;
    TextView ageMonthsLabel;
    TextView ageDaysText;
    TextView ageDaysLabel;
    TextView nextBdayYearsText;
    TextView nextBdayYearsLabel;
    TextView nextBdayMonthsText;
    TextView nextBdayMonthsLabel;
    TextView nextBdayDaysText;
    TextView nextBdayDaysLabel;
    RelativeLayout ageLayout;
    View separatorView;
    CardView infoCard;
    RelativeLayout rootLayout;
    RelativeLayout admobBannerLayout;
    LinearLayout fbBannerLayout;
    AdView fbBannerAd;
    /**
     * Stays null until the load callback in onCreate delivers an ad, and is set back to null on a
     * failed load; showInterstitialAd uses the non-null state as its "loaded" test.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;
    /**
     * Created in onCreate, loaded by preloadInterstitialAd, shown by showInterstitialAd and
     * released in onDestroy.
     */
    private InterstitialAd fbInterstitial;
    /**
     * Read from the launching intent; its title feeds the header, the share text and analytics,
     * and its type is rechecked after returning from settings.
     */
    Converter converter;
    /**
     * Used both for the remove-ads purchase check that gates every ad path and for checking
     * whether this converter is still enabled.
     */
    ConverterDatabase billingManager;
    AppPreferences appPrefs;
    private AnalyticsHelper analyticsTracker;
    NetworkChecker networkChecker;

    /**
     * Binds the click listeners
     */
    private void bindClickListeners() {
        // Must run after findViews, because these fields are null until the views are looked up.
        navBackIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        birthDateText.setOnClickListener(this);
        todayText.setOnClickListener(this);
    }

    /**
     * Apply padding for the header
     * Dynamically sets top padding to avoid Status bar overlapping
     * <p>
     * in case of 5.0 or above
     */
    private void applyStatusBarPadding() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (toolbar != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // In multi-window mode the toolbar gets no top padding; otherwise it is padded
                    // by the status bar height, since onCreate sets a translucent status bar that
                    // lets content draw underneath it.
                    if (isInMultiWindowMode()) {
                        toolbar.setPadding(0, 0, 0, 0);
                    } else {
                        toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                    }

                } else {
                    toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                }
            }

        }
    }

    /**
     * Find the views by id
     */
    private void findViews() {
        // Every id here must exist in activity_age_cnv, or the matching field stays null and later
        // calls on it fail.
        toolbar = findViewById(R.id.toolbar);
        navBackIcon = findViewById(R.id.ivNavBack);
        shareIcon = findViewById(R.id.ivShare);
        settingsIcon = findViewById(R.id.ivSettings);
        titleText = findViewById(R.id.tvTitle);
        todayText = findViewById(R.id.tvToday);
        birthDateText = findViewById(R.id.tvDOB);
        ageYearsText = findViewById(R.id.tvAgeYears);
        ageYearsLabel = findViewById(R.id.tvAgeYearsStr);
        ageMonthsText = findViewById(R.id.tvAgeMonths);
        ageMonthsLabel = findViewById(R.id.tvAgeMonthsStr);
        ageDaysText = findViewById(R.id.tvAgeDays);
        ageDaysLabel = findViewById(R.id.tvAgeDaysStr);
        nextBdayYearsText = findViewById(R.id.tvNBYears);
        nextBdayYearsLabel = findViewById(R.id.tvNBYearsStr);
        nextBdayMonthsText = findViewById(R.id.tvNBMonths);
        nextBdayMonthsLabel = findViewById(R.id.tvNBMonthsStr);
        nextBdayDaysText = findViewById(R.id.tvNBDays);
        nextBdayDaysLabel = findViewById(R.id.tvNBDaysStr);
        ageLayout = findViewById(R.id.layoutAge);
        separatorView = findViewById(R.id.viewSeparator);
        infoCard = findViewById(R.id.cvInfo);
        rootLayout = findViewById(R.id.layoutRootView);
        admobBannerLayout = findViewById(R.id.layoutBannerAdMob);
        fbBannerLayout = findViewById(R.id.layoutBannerFB);
    }

    /**
     * Preloads the interstitial ad
     */
    private void preloadInterstitialAd() {
        // Nothing is preloaded when the remove-ads SKU is valid or there is no network; for type 2
        // the Facebook interstitial is loaded ahead so that the isAdLoaded check in
        // showInterstitialAd can pass.
        if (!billingManager.isSkuValid("atoz.iap.remove_ads")) {
            if (networkChecker.isNetworkConnected()) {
                if (appPrefs.getInterstitialType() == 1) {

                } else if (appPrefs.getInterstitialType() == 2) {
                    fbInterstitial.loadAd();
                }
            }
        }
    }

    /**
     * Shows the share dialog
     */
    private void shareResult() {
        // The info card is visible only after a successful calculation, so this visibility check
        // decides whether there is anything to share.
        if (infoCard.getVisibility() == View.VISIBLE) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String ageText = "";
            // Each part adds " value label" only when its view is visible and its text is
            // non-empty, so zero parts hidden by the calculation drop out; 5 years, 0 months and 3
            // days gives " 5 years 3 days".
            ageText = ageText + (ageYearsText.getVisibility() == View.VISIBLE && !ageYearsText.getText().toString().trim().isEmpty() ? (" " + ageYearsText.getText().toString().trim() + " " + ageYearsLabel.getText().toString().trim()) : "");
            ageText = ageText + (ageMonthsText.getVisibility() == View.VISIBLE && !ageMonthsText.getText().toString().trim().isEmpty() ? (" " + ageMonthsText.getText().toString().trim() + " " + ageMonthsLabel.getText().toString().trim()) : "");
            ageText = ageText + (ageDaysText.getVisibility() == View.VISIBLE && !ageDaysText.getText().toString().trim().isEmpty() ? (" " + ageDaysText.getText().toString().trim() + " " + ageDaysLabel.getText().toString().trim()) : "");
            // When birth date equals today all age parts are hidden, ageText stays empty and the
            // "your age" line is left out entirely.
            if (!ageText.isEmpty()) {
                ageText = "\n\n" + getString(R.string.your_age) + ": " + ageText;
            }
            String nextBdayText = "";
            nextBdayText = nextBdayText + (nextBdayYearsText.getVisibility() == View.VISIBLE && !nextBdayYearsText.getText().toString().trim().isEmpty() ? (" " + nextBdayYearsText.getText().toString().trim() + " " + nextBdayYearsLabel.getText().toString().trim()) : "");
            nextBdayText = nextBdayText + (nextBdayMonthsText.getVisibility() == View.VISIBLE && !nextBdayMonthsText.getText().toString().trim().isEmpty() ? (" " + nextBdayMonthsText.getText().toString().trim() + " " + nextBdayMonthsLabel.getText().toString().trim()) : "");
            nextBdayText = nextBdayText + (nextBdayDaysText.getVisibility() == View.VISIBLE && !nextBdayDaysText.getText().toString().trim().isEmpty() ? (" " + nextBdayDaysText.getText().toString().trim() + " " + nextBdayDaysLabel.getText().toString().trim()) : "");

            // Unlike the age line, the next-birthday line is appended even when its parts are
            // empty.
            ageText = ageText + "\n\n" + getString(R.string.next_birthday_after) + ": " + nextBdayText;
            // The message runs: title, today's date, birth date, the age and next-birthday lines,
            // then a credit line and a store link built from this app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, titleText.getText().toString().trim() + "\n" + getString(R.string.today) + ": " + todayText.getText().toString().trim()
                    + "\n" + getString(R.string.birthdate) + ": " + birthDateText.getText().toString().trim()
                    + ageText + "\n\n" + getString(R.string.calculated_using_app_) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            // A chooser titled with the app name lets the user pick the receiving app.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
        } else {
            Toast.makeText(this, getString(R.string.nothing_to_share_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the banner ad
     *
     * @param attempt Pass the count starting always with 1 e.g 1,2,3...
     */
    private void loadBannerAd(final int attempt) {
        // Attempts up to getAdCountBannerAMTrySmart() use SMART_BANNER and later ones use BANNER. A
        // failed load retries while attempt is below getAdCountBannerAMTryFailure(). For example,
        // with 2 and 4, attempts 1 and 2 use SMART_BANNER, attempts 3 and 4 use BANNER, and attempt 5 is never
        // made. Callers must start at 1.
        if (!billingManager.isSkuValid("atoz.iap.remove_ads")) {
            if (networkChecker.isNetworkConnected()) {
                // getBannerAdCnv() == 1 turns banners on for this screen, and getBannerTypeCnv()
                // picks AdMob (1) or Facebook (2); any other value, no network or a valid
                // remove-ads SKU hides both containers.
                if (appPrefs.getBannerAdCnv() == 1) {
                    if (appPrefs.getBannerTypeCnv() == 1) {
                        // The AdMob container is shown before loading and hidden again in
                        // onAdFailedToLoad.
                        admobBannerLayout.setVisibility(View.VISIBLE);
                        // Each attempt builds a fresh AdView, so a retry never reuses the view
                        // from the failed attempt.
                        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                        if (attempt <= appPrefs.getAdCountBannerAMTrySmart()) {
                            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        } else {
                            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        }
                        adView.setAdUnitId(getString(R.string.ad_id_banner_am_cnv));
                        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                admobBannerLayout.setVisibility(View.GONE);
                                if (attempt < appPrefs.getAdCountBannerAMTryFailure()) {
                                    loadBannerAd(attempt + 1);
                                }
                            }
                        });
                        AppUtils.centerAdView(admobBannerLayout, adView);
                        adView.loadAd(new AdRequest.Builder().build());
                    } else if (appPrefs.getBannerTypeCnv() == 2) {
                        // The Facebook banner is added to its container right away, but the
                        // container's visibility follows the listener: shown on load, hidden on
                        // error, with no retry.
                        fbBannerAd = new AdView(this, getString(R.string.ad_id_banner_fb_cnv), AdSize.BANNER_HEIGHT_50);
                        fbBannerLayout.addView(fbBannerAd);
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                fbBannerLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                fbBannerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };
                        fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(adListener).build());
                    } else {
                        admobBannerLayout.setVisibility(View.GONE);
                        fbBannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    admobBannerLayout.setVisibility(View.GONE);
                    fbBannerLayout.setVisibility(View.GONE);
                }
            } else {
                admobBannerLayout.setVisibility(View.GONE);
                fbBannerLayout.setVisibility(View.GONE);
            }
        } else {
            admobBannerLayout.setVisibility(View.GONE);
            fbBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the date picker
     *
     * @param isBirthDate true to pick the birth date, false to pick today's date
     * @param date        Date to show by default, as dd/MM/yyyy
     */
    private void showDatePicker(boolean isBirthDate, String date) {
        // The counter rises each time a picker opens, whether or not a date is then set;
        // showInterstitialAd compares it with the configured interval.
        appPrefs.setAdCountInterstitial(appPrefs.getAdCountInterstitial() + 1);
        int day;
        int month;
        int year;
        // With no date yet the picker starts on the current day; for the birth date only the year
        // is replaced.
        if (date.isEmpty()) {
            Calendar c = Calendar.getInstance();
            day = c.get(Calendar.DAY_OF_MONTH);
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
            if (isBirthDate) {
                // 1990 has no 29 February
                if (month == 1 && day == 29) {
                    day = 28;
                }
                year = 1990;
            }
        } else {
            // Expects dd/MM/yyyy as written by onDateSet or onCreate; the month is made zero-based
            // for the picker, so "07/03/2001" gives day 7, month index 2, year 2001.
            String tempDate[] = date.split("/");
            day = Integer.valueOf(tempDate[0]);
            month = Integer.valueOf(tempDate[1]) - 1;
            year = Integer.valueOf(tempDate[2]);
        }
        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                               int dayOfMonth) {
                        if (isBirthDate) {
                            // Day and month are zero-padded to two digits, so day 5 and month
                            // index 0 in 2020 give "05/01/2020"; this keeps the text in the
                            // dd/MM/yyyy form that the formatter below and the split above both
                            // parse.
                            birthDateText.setText((String.valueOf(dayOfMonth).length() == 1 ? ("0" + String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth)) + "/" + (String.valueOf((monthOfYear + 1)).length() == 1 ? ("0" + String.valueOf((monthOfYear + 1))) : String.valueOf((monthOfYear + 1))) + "/" + year);
                        } else {
                            todayText.setText((String.valueOf(dayOfMonth).length() == 1 ? ("0" + String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth)) + "/" + (String.valueOf((monthOfYear + 1)).length() == 1 ? ("0" + String.valueOf((monthOfYear + 1))) : String.valueOf((monthOfYear + 1))) + "/" + year);
                        }
                        // The calculation waits until both fields hold text; today is preset in
                        // onCreate, so picking a birth date is normally enough to trigger it.
                        if (!birthDateText.getText().toString().isEmpty() && !todayText.getText().toString().isEmpty()) {
                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                            try {
                                Date birthDate = formatter.parse(birthDateText.getText().toString());
                                Date todayDate = formatter.parse(todayText.getText().toString());
                                // A birth date after today hides the info card, which also makes
                                // shareResult report that there is nothing to share.
                                if (birthDate.after(todayDate)) {
                                    infoCard.setVisibility(View.GONE);
                                    AppUtils.showSnackbar(AgeCnvActivity.this, rootLayout, getString(R.string.invalid_age_message));
                                } else {
                                    infoCard.setVisibility(View.VISIBLE);
                                    LocalDate birthday = new LocalDate(birthDate);
                                    LocalDate today = new LocalDate(todayDate);
                                    // yearMonthDay splits the span into years, then months, then
                                    // days; birth 15/08/1990 and today 10/03/2024 give 33 years, 6
                                    // months and 24 days.
                                    Period age = new Period(birthday, today, PeriodType.yearMonthDay());
                                    // A zero part hides both its number and its label, and the
                                    // label's plural form is chosen from the same quantity.
                                    if (age.getYears() == 0) {
                                        ageYearsLabel.setVisibility(View.GONE);
                                        ageYearsText.setVisibility(View.GONE);
                                    } else {
                                        ageYearsLabel.setVisibility(View.VISIBLE);
                                        ageYearsLabel.setText(getResources().getQuantityString(R.plurals.years, age.getYears()));
                                        ageYearsText.setVisibility(View.VISIBLE);
                                        ageYearsText.setText(Integer.toString(age.getYears()));

                                    }
                                    if (age.getMonths() == 0) {
                                        ageMonthsLabel.setVisibility(View.GONE);
                                        ageMonthsText.setVisibility(View.GONE);
                                    } else {
                                        ageMonthsLabel.setVisibility(View.VISIBLE);
                                        ageMonthsLabel.setText(getResources().getQuantityString(R.plurals.months, age.getMonths()));
                                        ageMonthsText.setVisibility(View.VISIBLE);
                                        ageMonthsText.setText(Integer.toString(age.getMonths()));
                                    }
                                    if (age.getDays() == 0) {
                                        ageDaysLabel.setVisibility(View.GONE);
                                        ageDaysText.setVisibility(View.GONE);
                                    } else {
                                        ageDaysLabel.setVisibility(View.VISIBLE);
                                        ageDaysLabel.setText(getResources().getQuantityString(R.plurals.days, age.getDays()));
                                        ageDaysText.setVisibility(View.VISIBLE);
                                        ageDaysText.setText(Integer.toString(age.getDays()));
                                    }
                                    // The second span runs from today to birthday.plusYears(age.getYears() + 1).
                                    // Its years pair is shown only when getYears() equals 1, and then the
                                    // literal 1 is written.
                                    Period nextBday = new Period(today, birthday.plusYears(age.getYears() + 1), PeriodType.yearMonthDay());
                                    if (nextBday.getYears() == 1) {
                                        nextBdayYearsLabel.setVisibility(View.VISIBLE);
                                        nextBdayYearsLabel.setText(getResources().getQuantityString(R.plurals.years, nextBday.getYears()));
                                        nextBdayYearsText.setVisibility(View.VISIBLE);
                                        nextBdayYearsText.setText("1");
                                    } else {
                                        nextBdayYearsLabel.setVisibility(View.GONE);
                                        nextBdayYearsText.setVisibility(View.GONE);
                                    }
                                    if (nextBday.getMonths() == 0) {
                                        nextBdayMonthsLabel.setVisibility(View.GONE);
                                        nextBdayMonthsText.setVisibility(View.GONE);
                                    } else {
                                        nextBdayMonthsLabel.setVisibility(View.VISIBLE);
                                        nextBdayMonthsLabel.setText(getResources().getQuantityString(R.plurals.months, nextBday.getMonths()));
                                        nextBdayMonthsText.setVisibility(View.VISIBLE);
                                        nextBdayMonthsText.setText(Integer.toString(nextBday.getMonths()));
                                    }
                                    if (nextBday.getDays() == 0) {
                                        nextBdayDaysLabel.setVisibility(View.GONE);
                                        nextBdayDaysText.setVisibility(View.GONE);
                                    } else {
                                        nextBdayDaysLabel.setVisibility(View.VISIBLE);
                                        nextBdayDaysLabel.setText(getResources().getQuantityString(R.plurals.days, nextBday.getDays()));
                                        nextBdayDaysText.setVisibility(View.VISIBLE);
                                        nextBdayDaysText.setText(Integer.toString(nextBday.getDays()));
                                    }
                                    // Identical date strings mean an age of zero, so the age block
                                    // and its separator are hidden and only the next-birthday
                                    // block remains.
                                    if (todayText.getText().toString().equals(birthDateText.getText().toString())) {
                                        ageLayout.setVisibility(View.GONE);
                                        separatorView.setVisibility(View.GONE);
                                    } else {
                                        ageLayout.setVisibility(View.VISIBLE);
                                        separatorView.setVisibility(View.VISIBLE);
                                    }

                                    // The analytics extra has the form "today <=> birth Age :
                                    // years:months:days Next B'day : years:months:days".
                                    String extra = todayText.getText().toString().trim() + " <=> " + birthDateText.getText().toString().trim() + " Age : " + age.getYears() + ":" + age.getMonths() + ":" + age.getDays() + " Next B'day : " + nextBday.getYears() + ":" + nextBday.getMonths() + ":" + nextBday.getDays();
                                    // Logged once for each successful calculation; the
                                    // invalid-order branch logs nothing.
                                    analyticsTracker.logEvent("Change Unit", "Unit Changed", extra);
                                }
                            } catch (Exception e) {
                                AppLogger.log("Error in age calculation: " + e.getMessage());
                            }
                        }
                    }
                }, year, month, day);
        // Only the birth-date picker is capped at the current date; the today picker has no limit,
        // so later dates there are caught by the after() check instead.
        if (isBirthDate) {
            dpd.setTitle(getString(R.string.birthdate));
            dpd.setMaxDate(Calendar.getInstance());
        } else {
            dpd.setTitle(getString(R.string.today));
        }
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.setOkText(R.string.set);
        // The callback above runs only when the user confirms a date, so a cancelled picker
        // changes no fields.
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Shows the interstitial ad as per the user configuration
     */
    private void showInterstitialAd() {
        // An interval of 0 turns interstitials off; otherwise an ad is offered once the counter
        // reaches the interval, so with an interval of 3 the third picker opening makes the next
        // back press eligible.
        if (!billingManager.isSkuValid("atoz.iap.remove_ads")) {
            if (appPrefs.getAdIntervalInterstitial() != 0 && appPrefs.getAdCountInterstitial() >= appPrefs.getAdIntervalInterstitial()) {
                if (networkChecker.isNetworkConnected()) {
                    if (appPrefs.getInterstitialType() == 1) {
                        if (admobInterstitial != null) {
                            // The counter is reset only when an ad is actually shown, so an
                            // unloaded ad leaves it high and the next eligible back press tries
                            // again.
                            appPrefs.setAdCountInterstitial(0);
                            admobInterstitial.show(this);
                        }
                    } else if (appPrefs.getInterstitialType() == 2) {
                        if (fbInterstitial.isAdLoaded()) {
                            appPrefs.setAdCountInterstitial(0);
                            fbInterstitial.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the settings screen launched from onClick; afterwards the screen is
        // recreated to pick up changes if this converter type is still enabled, and closed
        // otherwise.
        if (requestCode == 101) {
            if (billingManager.isConverterEnabled(converter.getType())) {
                recreate();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the rate prompt is due, the dialog is shown instead of leaving, and neither the
        // interstitial nor super.onBackPressed runs on that press.
        if (appPrefs.isShowRateNow() && appPrefs.getRateNowCounter() >= appPrefs.getRateNowInterval()) {
            RateDialog.showRateDialog(this);
        } else {
            showInterstitialAd();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is set before the layout is inflated; applyStatusBarPadding
        // then compensates for the toolbar drawing under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_cnv);
        // Initialization is started with an empty completion callback, and the ad loads below do
        // not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        analyticsTracker = new AnalyticsHelper(this);
        billingManager = new ConverterDatabase(this);
        appPrefs = new AppPreferences(this);
        networkChecker = new NetworkChecker(this);
        // Views must be found before listeners are bound and padding is applied, because both use
        // the view fields.
        findViews();
        bindClickListeners();
        applyStatusBarPadding();
        // Without the converter extra the activity finishes and returns at once, so no ads load
        // and the converter field stays null.
        if (getIntent() != null) {
            if (getIntent().hasExtra("objConverter")) {
                converter = getIntent().getParcelableExtra("objConverter");
            } else {
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else {
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        titleText.setText(converter.getTitle());
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Presets today in the same dd/MM/yyyy form that the picker writes and the calculation
        // parses.
        todayText.setText(df.format(c.getTime()));

        // Created on every start so that preloadInterstitialAd, showInterstitialAd and onDestroy
        // have an object to call.
        fbInterstitial = new InterstitialAd(this, getString(R.string.ad_id_interstitial_fb));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The AdMob interstitial is requested here on every creation, apart from the purchase and
        // interval checks; the callback only stores or clears the field.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.ad_id_interstitial_am), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                admobInterstitial = null;
                AppLogger.log("Ads Error " + loadAdError.toString());
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {

                admobInterstitial = interstitialAd;
            }
        });
        // An interval of 0 means interstitials are off, so no Facebook preload is made.
        if (appPrefs.getAdIntervalInterstitial() != 0) {
            preloadInterstitialAd();
        }
        // The retry count in loadBannerAd assumes the first call passes 1.
        loadBannerAd(1);
    }

    @Override
    protected void onDestroy() {

        // Either ad object may be null here, because onCreate can return early or the Facebook
        // banner path may never run.
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNavBack:
                onBackPressed();
                break;
            case R.id.ivSettings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(settingsIntent, 101);
                break;
            case R.id.ivShare:
                // The keyboard is hidden before the share chooser opens.
                AppUtils.hideKeyboard(this, v);
                analyticsTracker.logEvent("share", "content_type", "Share Converter");
                shareResult();
                break;
            case R.id.tvDOB:
                // The field's current text is passed so the picker reopens on the last chosen
                // date; empty text falls back to the defaults in showDatePicker.
                showDatePicker(true, birthDateText.getText().toString().trim());
                break;
            case R.id.tvToday:
                showDatePicker(false, todayText.getText().toString().trim());
                break;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        analyticsTracker.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "Age Converter");
        // The padding depends on isInMultiWindowMode, so it is recomputed whenever the mode
        // changes.
        applyStatusBarPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs one event per resume, keyed by the converter title.
        analyticsTracker.logEvent(converter.getTitle(), "", "");
    }
}
