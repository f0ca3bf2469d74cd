/*
 * An Android screen that shows a contact form, prefilled with the name and email saved in
 * preferences, checks it, and posts it with device details to a web service through Retrofit,
 * reporting the result in a snackbar. It also decides whether to show a banner ad and from which
 * of two ad networks, using preference flags and retrying failed AdMob loads, and opens external
 * pages or a mail app from the icon row. onCreate must call findViews before bindClickListeners,
 * applyTopPadding and loadBannerAd, since all of them use the view fields it fills. A successful
 * send writes name and email back to AppPreferences, and the next onCreate reads them into the
 * form.
 */
package com.fendaria.unitconverter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.service.ConverterApi;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.NetworkChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One onClick method serves every view wired in bindClickListeners and tells them apart by view
 * id.
 */
public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    // Variable declaration
    Toolbar toolbar;
    /**
     * shareIcon and settingsIcon are hidden in onCreate and get no click listener.
     */
    ImageView navBackIcon, shareIcon, settingsIcon;
    TextView titleText;

    EditText nameField, emailField, subjectField, messageField;
    Button resetButton, sendButton;
    ImageView facebookIcon, twitterIcon, googlePlusIcon, mailIcon;
    RelativeLayout rootLayout, admobBannerLayout;
    LinearLayout fbBannerLayout;
    /**
     * Kept as a field so onDestroy can destroy it; it is only assigned when the Facebook banner
     * type is chosen, so it may stay null.
     */
    AdView fbAdView;

    /**
     * Used here only to check whether the remove-ads item is valid before any banner is loaded.
     */
    ConverterDatabase purchaseManager;
    AppPreferences prefsManager;
    NetworkChecker networkChecker;
    private AnalyticsHelper analyticsTracker;

    /**
     * Needs findViews to have run first, or these calls hit null fields and throw
     * NullPointerException.
     */
    private void bindClickListeners() {
        navBackIcon.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        googlePlusIcon.setOnClickListener(this);
        mailIcon.setOnClickListener(this);
    }

    /**
     * The lint check is suppressed because isInMultiWindowMode needs API 24, which the inner SDK
     * check guarantees.
     */
    @SuppressLint("NewApi")
    private void applyTopPadding() {
        // Apply status bar padding to toolbar on Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbar != null) {
            // On API 24 and up the top padding depends on multi-window mode: zero inside it,
            // status bar height outside. onMultiWindowModeChanged calls this method again so the
            // padding follows mode changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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

    /**
     * Checks every field instead of stopping at the first failure, so all errors show at once.
     * Input made only of spaces counts as empty because of trim. The email field gets at most one
     * error: "required" when empty, otherwise the format check. For example, a name of "   " plus
     * an empty email flags both fields and returns false.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (nameField.getText().toString().trim().equals("")) {
            nameField.setError(getString(R.string.name_is_required));
            valid = false;
        }
        if (emailField.getText().toString().trim().equals("")) {
            emailField.setError(getString(R.string.email_is_required));
            valid = false;
        } else if (!AppUtils.isValidEmail(emailField.getText().toString().trim())) {
            emailField.setError(getString(R.string.invalid_email));
            valid = false;
        }
        if (subjectField.getText().toString().trim().equals("")) {
            subjectField.setError(getString(R.string.subject_is_required));
            valid = false;
        }
        if (messageField.getText().toString().trim().equals("")) {
            messageField.setError(getString(R.string.message_is_required));
            valid = false;
        }

        return valid;
    }

    /**
     * Clears text only; error markers stay unless clearErrors is also called, as the reset button
     * does.
     */
    private void clearForm() {
        nameField.setText("");
        emailField.setText("");
        subjectField.setText("");
        messageField.setText("");
    }

    /**
     * Passing null to setError removes the error message and icon from each field.
     */
    private void clearErrors() {
        nameField.setError(null);
        emailField.setError(null);
        subjectField.setError(null);
        messageField.setError(null);
    }

    /**
     * Every id must exist in the activity_contact_us layout, or the matching field stays null.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        navBackIcon = findViewById(R.id.ivNavBack);
        shareIcon = findViewById(R.id.ivShare);
        settingsIcon = findViewById(R.id.ivSettings);
        titleText = findViewById(R.id.tvTitle);

        nameField = findViewById(R.id.edtName);
        emailField = findViewById(R.id.edtEmail);
        subjectField = findViewById(R.id.edtSubject);
        messageField = findViewById(R.id.edtMessage);
        resetButton = findViewById(R.id.btnReset);
        sendButton = findViewById(R.id.btnSend);
        facebookIcon = findViewById(R.id.ivFacebook);
        twitterIcon = findViewById(R.id.ivTwitter);
        googlePlusIcon = findViewById(R.id.ivGooglePlus);
        mailIcon = findViewById(R.id.ivMail);

        rootLayout = findViewById(R.id.layoutRootView);
        admobBannerLayout = findViewById(R.id.layoutBannerAdMob);
        fbBannerLayout = findViewById(R.id.layoutBannerFB);
    }

    /**
     * Shows a blocking dialog, builds the request map, and sends it asynchronously; the dialog is
     * dismissed only inside the callbacks below.
     */
    private void sendContactForm() {
        // show progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getText(R.string.please_wait_));
        // Both flags are off so neither an outside touch nor the back key closes the dialog while
        // the request runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // prepare request parameters
        Map<String, String> parameters = new HashMap<>();

        parameters.put("apiKey", "YOUR_API_KEY");
        parameters.put("deviceType", "Android");
        // ANDROID_ID is a per-device identifier string from the system settings provider.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        parameters.put("deviceId", deviceId);
        parameters.put("version", AppUtils.getAppVersionName(this));

        // Values are trimmed the same way validateForm trimmed them, so what was checked is what
        // is sent.
        parameters.put("name", nameField.getText().toString().trim());
        parameters.put("email", emailField.getText().toString().trim());
        parameters.put("subject", subjectField.getText().toString().trim());
        parameters.put("comment", messageField.getText().toString().trim());
        // With made-up values this gives a string such as "Manufacturer: X, Model: Y, Product: Z,
        // OS: 30", where OS is the numeric SDK level.
        String deviceInfo = "Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT + ", OS: " + Build.VERSION.SDK_INT;
        parameters.put("deviceInfo", deviceInfo);

        // api call to send contact form
        String baseUrl = AppUtils.serviceUrl("https://www.sample-app.example/webservice/");
        // Retrofit requires the base URL to end with "/". A new Retrofit instance and service
        // proxy are built on every send.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        ConverterApi converterApi = retrofit.create(ConverterApi.class);
        Call<JsonElement> call = converterApi.contactUs(parameters);
        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, which is why they can touch views directly.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Retrofit leaves body() null for non-2xx responses, which takes the "response
                // null" branch.
                if (response.body() != null) {
                    JsonObject body = response.body().getAsJsonObject();
                    // Success means a "res" member whose string value equals "true" in any letter
                    // case, such as "TRUE"; any other value takes the error branch.
                    String responseStr = body.get("res").getAsString();

                    if (responseStr.equalsIgnoreCase("true")) {
                        // send success
                        // update name and email in preferences
                        prefsManager.setName(nameField.getText().toString().trim());
                        prefsManager.setEmail(emailField.getText().toString().trim());

                        subjectField.setText("");
                        messageField.setText("");
                        subjectField.requestFocus();
                        AppUtils.showSnackbar(ContactUsActivity.this, rootLayout, getString(R.string.contact_us_success_message));
                        analyticsTracker.logEvent("Contact Us", "Contact Form", "Send");
                    } else {
                        // response false
                        AppUtils.showSnackbar(ContactUsActivity.this, rootLayout, getString(R.string.error_occurred));
                        AppLogger.log("Response false");
                    }
                } else {
                    // didn't get api response
                    AppUtils.showSnackbar(ContactUsActivity.this, rootLayout, getString(R.string.error_occurred));
                    AppLogger.log("Error: response null");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // The try keeps an exception from the dismiss or snackbar calls from skipping the
                // log line after it.
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    AppUtils.showSnackbar(ContactUsActivity.this, rootLayout, getString(R.string.error_occurred));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLogger.log("Error: " + t.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // make status bar translucent on api >= 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set before super.onCreate and setContentView. With a translucent status bar the
            // layout draws under it, which applyTopPadding offsets by the status bar height.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        //Initialize the Mobile Ads SDK with an AdMob.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        //Instantiate analytics tracker
        analyticsTracker = new AnalyticsHelper(this);

        // Initialize the utility classes
        purchaseManager = new ConverterDatabase(this);
        prefsManager = new AppPreferences(this);
        networkChecker = new NetworkChecker(this);

        findViews();
        bindClickListeners();
        applyTopPadding();

        // set the toolbar
        shareIcon.setVisibility(View.GONE);
        settingsIcon.setVisibility(View.GONE);
        titleText.setText(getString(R.string.contact_us));

        // get name from preferences
        nameField.setText(prefsManager.getName());
        // get email from preferences
        emailField.setText(prefsManager.getEmail());

        // request focus to name field
        nameField.requestFocus();

        //load banner ad
        loadBannerAd(1);
    }

    @Override
    protected void onDestroy() {
        // Null unless the Facebook branch of loadBannerAd ran.
        if (fbAdView != null)
            fbAdView.destroy();

        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Logs the mode change and then redoes the toolbar padding for the new mode.
        analyticsTracker.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "Contact Us");
        applyTopPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks four gates in order: remove-ads not valid, network connected, banner flag equal to 1,
     * then banner type, 1 for AdMob and 2 for Facebook. Any failed gate or other type hides both
     * containers. attempt counts AdMob tries, starting at 1.
     */
    private void loadBannerAd(final int attempt) {
        if (!purchaseManager.isSkuValid("atoz.iap.remove_ads")) {
            if (networkChecker.isNetworkConnected()) {
                if (prefsManager.getBannerAdContactUs() == 1) {

                    // 1 = AdMob, 2 = Facebook Audience Network
                    if (prefsManager.getBannerTypeContactUs() == 1) {

                        admobBannerLayout.setVisibility(View.VISIBLE);
                        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                        // Smart size is used while attempt is at most the smart-try count,
                        // standard size after. For example, with smart count 2 and failure count
                        // 3, attempts 1 and 2 use smart and attempt 3 uses standard.
                        if (attempt <= prefsManager.getAdCountBannerAMTrySmart())
                            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        else
                            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

                        adView.setAdUnitId(getString(R.string.ad_id_banner_am_contact_us));

                        // On failure the container is hidden and, while attempt is below the
                        // failure count, a fresh AdView is built with attempt + 1. With failure
                        // count 3, attempt 3 fails without retrying.
                        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                admobBannerLayout.setVisibility(View.GONE);
                                if (attempt < prefsManager.getAdCountBannerAMTryFailure())
                                    loadBannerAd(attempt + 1);
                            }
                        });

                        // The container and new view go to AppUtils.centerAdView before the
                        // request starts.
                        AppUtils.centerAdView(admobBannerLayout, adView);
                        // start banner ad
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);


                    } else if (prefsManager.getBannerTypeContactUs() == 2) {

                        // No retry on this path, and visibility is left to the listener: an error
                        // hides the container and a load shows it.
                        fbAdView = new AdView(this, getString(R.string.ad_id_banner_fb_contact_us), AdSize.BANNER_HEIGHT_50);
                        fbBannerLayout.addView(fbAdView);
                        // set banner ad listener
                        com.facebook.ads.AdListener bannerAdListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                // Ad error callback
                                fbBannerLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Ad loaded callback
                                fbBannerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        };

                        // Load ads into Banner Ad
                        fbAdView.loadAd(
                                fbAdView.buildLoadAdConfig()
                                        .withAdListener(bannerAdListener)
                                        .build());

                    } else {
                        // Any banner type other than 1 or 2 shows no banner.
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
            // Reached when the remove-ads item is valid, so neither container is shown.
            admobBannerLayout.setVisibility(View.GONE);
            fbBannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivNavBack:
                finish();
                break;

            case R.id.btnSend:
                // The keyboard is hidden before validation, so error markers show with the
                // keyboard closed.
                AppUtils.hideKeyboard(this, v);
                if (validateForm()) {
                    // Without a connection only a snackbar appears and the typed text is kept.
                    if (networkChecker.isNetworkConnected()) {
                        AppUtils.hideKeyboard(this, v);
                        sendContactForm();
                        // Runs right after the request is queued, not after a reply, so old error
                        // markers clear as soon as sending starts.
                        clearErrors();
                    }else{
                        AppUtils.showSnackbar(this, rootLayout, getString(R.string.no_internet_message));
                    }
                }
                break;

            case R.id.btnReset:
                // Errors are cleared before the text so no field is left marked after the reset.
                clearErrors();
                clearForm();
                nameField.requestFocus();
                break;

            case R.id.ivFacebook:
                // Each social icon logs an analytics event, then opens its web page with
                // ACTION_VIEW. The catch covers startActivity failing, for example when no app can
                // handle the intent, and shows the error snackbar.
                try {
                    analyticsTracker.logEvent("Contact Us", "Facebook", "Send");
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp"));
                    startActivity(facebookIntent);
                } catch (Exception e) {
                    AppUtils.showSnackbar(this, rootLayout, getString(R.string.error_occurred));
                    AppLogger.log("Error in fb: " + e.getMessage());
                }
                break;

            case R.id.ivTwitter:
                // Same pattern as the icon above: log the event, open the page, report any
                // exception.
                try {
                    analyticsTracker.logEvent("Contact Us", "Twitter", "Send");
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleapp"));
                    startActivity(twitterIntent);
                } catch (Exception e) {
                    AppUtils.showSnackbar(this, rootLayout, getString(R.string.error_occurred));
                    AppLogger.log("Error in twitter: " + e.getMessage());
                }
                break;

            case R.id.ivGooglePlus:
                // Same pattern as the icons above, with its own log tag.
                try {
                    analyticsTracker.logEvent("Contact Us", "Google Plus", "Send");
                    Intent googlePlusIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+SampleApp"));
                    startActivity(googlePlusIntent);
                } catch (Exception e) {
                    AppUtils.showSnackbar(this, rootLayout, getString(R.string.error_occurred));
                    AppLogger.log("Error in google plus: " + e.getMessage());
                }
                break;

            case R.id.ivMail:
                try {
                    analyticsTracker.logEvent("Contact Us", "Mail", "Send");
                    // ACTION_SENDTO with a bare "mailto:" limits matching apps to mail clients;
                    // recipient and subject go in as extras.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@sample-app.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject));

                    // When no app resolves the intent, a snackbar explains this instead of calling
                    // startActivity.
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    } else {
                        AppUtils.showSnackbar(this, rootLayout, getString(R.string.no_email_app_message));
                    }
                } catch (Exception e) {
                    AppUtils.showSnackbar(this, rootLayout, getString(R.string.error_occurred));
                    AppLogger.log("Error in email: " + e.getMessage());
                }
                break;
        }
    }
}
