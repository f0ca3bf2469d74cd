/*
 * Screen that spells a typed whole number out as words, with interstitial and banner ads around
 * it. onCreate loads the word arrays, binds views and listeners, resolves the Converter from the
 * intent (finishing on failure), and only starts ad loading if consent allows. Each edit of the
 * input runs convertInput, which regroups the digits with Indian-style commas and writes the
 * result of toWords to the output field. The back button, the return from settings and the share
 * action decide whether to show the cached interstitial, rebuild the screen or hand the result to
 * other apps.
 */
package com.fendaria.unitconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.fendaria.unitconverter.model.Converter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.fendaria.unitconverter.database.ConverterDatabase;

import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.ConsentManager;
import com.fendaria.unitconverter.utility.ExitAdHelper;
import com.fendaria.unitconverter.utility.NetworkChecker;

import android.icu.text.NumberFormat;
import java.util.Locale;

public class NumberToWordCnvActivity extends AppCompatActivity implements View.OnClickListener {

    private AnalyticsHelper analytics;
    /**
     * Set in onCreate from the intent; setLabels, shareResult, onResume and onActivityResult all
     * read it.
     */
    Converter converter;
    ConverterDatabase converterDb;
    /**
     * Holds the ad settings and counters used by the banner, interstitial and back-press logic.
     */
    AppPreferences adConfig;
    InterstitialAd interstitialAd;
    /**
     * True only when the converter was opened by ID with the shortcut flag; back then goes to
     * HomeActivity instead of closing.
     */
    boolean launchedFromShortcut;

    /**
     * Filled by loadUnitArrays and indexed by digit in toWords: tens by num/10 (0–9), teens by
     * num-10 (0–9), ones by num%10 (1–9), so each array needs at least ten entries.
     */
    String[] tens, teens, ones;
    int tensCount = 0;

    Toolbar toolbar;
    ImageView ivNavBack, ivShare, ivSettings;
    TextView tvTitle, tvFromUnit, tvToUnit, edtToValue;
    CardView cvFromUnit, cvToUnit;
    EditText edtFromValue;
    RelativeLayout layoutRootView, layoutBannerAdMob;
    LinearLayout layoutBannerFB;
    Toast toast;
    TextWatcher textWatcher;
    NetworkChecker networkChecker;

    private ConsentManager consentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The status bar is made translucent, which is why applyTopInset pads the toolbar down by
        // the status-bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_to_word_cnv);
        analytics = new AnalyticsHelper(this);
        converterDb = new ConverterDatabase(this);
        adConfig = new AppPreferences(this);
        networkChecker = new NetworkChecker(this);

        // The arrays and views must be ready before setLabels or any text change, since both use
        // them.
        loadUnitArrays();
        bindViews();
        bindListeners();
        applyTopInset();

        // A parcelled Converter takes priority over an ID; only the ID path looks the converter up
        // in the database and reads the shortcut flag. With neither extra the screen shows an
        // error and closes before any label or ad is set up.
        if (getIntent()!=null){
            if (getIntent().hasExtra("objConverter")){
                converter = getIntent().getParcelableExtra("objConverter");
            }
            else if (getIntent().hasExtra("converterID")){
                launchedFromShortcut = getIntent().getBooleanExtra("launchedFromShortcut", false);
                int converterID = getIntent().getIntExtra("converterID", -1);
                converter = converterDb.getConverterById(converterID);
            }
            else {
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        else {
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setLabels();
        consentManager = ConsentManager.ConsentManagerFactory.create(this);

        if (consentManager.canRequestAds()) {

            AdRequest adRequestInt = new AdRequest.Builder().build();

            // Loading is asynchronous: interstitialAd stays null until onAdLoaded, so
            // showInterstitial does nothing if back is pressed before then or after a failed load.
            InterstitialAd.load(this, adConfig.getInterstitialAdUnitId(), adRequestInt, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    interstitialAd = null;
                    AppLogger.log("Ads Error " + loadAdError.toString());
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {

                    NumberToWordCnvActivity.this.interstitialAd = interstitialAd;
                }
            });

            if (adConfig.getAdIntervalInterstitial()!=0){
                loadAdsIfNeeded();
            }
            // Banner loading starts at depth 1, and showBannerAd raises the depth on each failed
            // attempt.
            showBannerAd(1);
        }
    }

    private void bindViews(){

        toolbar = findViewById(R.id.toolbar);
        ivNavBack = findViewById(R.id.ivNavBack);
        ivShare = findViewById(R.id.ivShare);
        ivSettings = findViewById(R.id.ivSettings);
        tvTitle = findViewById(R.id.tvTitle);
        cvFromUnit = findViewById(R.id.cvFromUnit);
        cvToUnit = findViewById(R.id.cvToUnit);
        edtFromValue = findViewById(R.id.edtFromValue);
        tvFromUnit = findViewById(R.id.tvFromUnit);
        edtToValue = findViewById(R.id.edtToValue);
        tvToUnit = findViewById(R.id.tvToUnit);
        layoutRootView = findViewById(R.id.layoutRootView);
        layoutBannerAdMob = findViewById(R.id.layoutBannerAdMob);
        layoutBannerFB = findViewById(R.id.layoutBannerFB);

        // Clearing the compound drawables leaves both unit labels as plain text, since setLabels
        // fixes them to Number and Word.
        tvFromUnit.setCompoundDrawables(null,null,null,null);
        tvToUnit.setCompoundDrawables(null,null,null,null);
    }

    private void bindListeners(){

        ivNavBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivSettings.setOnClickListener(this);

        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {

                // Any exception from converting, such as a NumberFormatException from non-digit
                // text, is printed and swallowed so typing goes on; passing this hands
                // convertInput the watcher itself so it can detach it.
                try {

                    convertInput(s.toString(), this);
                }
                catch (Exception exception){

                    exception.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        edtFromValue.addTextChangedListener(textWatcher);
    }

    /**
     * Pads the toolbar's top by the status-bar height so it clears the translucent status bar; on
     * Android N and later in multi-window mode the padding is set to zero instead. It is called
     * again from onMultiWindowModeChanged.
     */
    private void applyTopInset(){
        int version = android.os.Build.VERSION.SDK_INT;
        if (toolbar != null) {
            if (version >= android.os.Build.VERSION_CODES.N) {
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

    private void loadAdsIfNeeded() {

        // No ad work is done for buyers of the remove-ads item or when offline.
        if (converterDb.isSkuValid("atoz.iap.remove_ads") || !networkChecker.isNetworkConnected())
            return;

        if (adConfig.getBannerAdCnv() != 1) {
            adConfig.getBannerAdCnv();
        }
    }

    private void setLabels() {

        tvTitle.setText(converter.getTitle());
        tvFromUnit.setText(getResources().getString(R.string.number));
        tvToUnit.setText(getResources().getString(R.string.word));
        // TYPE_CLASS_NUMBER gives a digits keyboard, so the text normally holds no sign or decimal
        // point for the parse in convertInput.
        edtFromValue.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void loadUnitArrays(){

        tens = getResources().getStringArray(R.array.tens);
        teens = getResources().getStringArray(R.array.teens);
        ones = getResources().getStringArray(R.array.units);
    }

    // Spells out a number in the Indian numbering system (arab, crore, lakh, thousand, hundred)
    private String toWords(Long num) {
        // Each place takes its quotient, spells it by recursion, appends the place name and keeps
        // the remainder. Example 12345678: 1 crore, remainder 2345678; 23 lakh, remainder 45678;
        // 45 thousand, remainder 678; 6 hundred, remainder 78, which ends as tens[7] followed by
        // ones[8].
        String words = "";

        // Zero gets its own word here but still falls through to the last step, which appends
        // tens[0].
        if (num == 0) words = getString(R.string.zero);

        // The arab quotient has no upper cap, so a large one such as 12345 is itself split into
        // thousand and hundred words by the recursive call.
        if(num / 1000000000>0){
            words += " " + toWords(num / 1000000000) + " "+ getString(R.string.arab);
            num %= 1000000000;
        }

        if(num / 10000000>0){
            words += " " + toWords(num / 10000000) + " "+ getString(R.string.crore);
            num %= 10000000;
        }

        if(num / 100000>0){
            words += " " + toWords(num / 100000) + " "+ getString(R.string.lakh);
            num %= 100000;
        }

        if(num / 1000>0){
            words += " " + toWords(num / 1000) + " "+ getString(R.string.thousand);
            num %= 1000;
        }

        if(num / 100>0){
            words += " " + toWords(num / 100) + " "+ getString(R.string.hundred);
            num %= 100;
        }

        // Only the final 0–99 remainder reaches here: 10–19 take one teens entry, and every other
        // value takes a tens entry plus a ones entry when the last digit is not zero.
        if(10<=num && num<=19)
            words += " " + teens[(int)(num-10)];
        else {
            words += " " + tens[(int)(num / 10)];
            tensCount++;
            if(num % 10>0)
                words += " " + ones[(int)(num % 10)];
        }

        // Each part is appended with a leading space, so trim drops the outer one; convertInput
        // replaces double spaces inside.
        return words.trim();
    }

    void convertInput(final String input, final TextWatcher textWatcher){

        // The 15-character limit counts the commas added by formatNumber: "10,00,00,00,000" is
        // exactly 15 and is converted, while "1,00,00,00,00,000" is 17 and is left alone. Nothing
        // happens while the output field has focus.
        if(input.length() <= 15 && !edtToValue.hasFocus()){

            if (input.isEmpty()) {

                edtToValue.setText("");
            }
            else {

                // The watcher is detached so that setText on the input does not call onTextChanged
                // again and loop; it is re-added afterwards.
                edtFromValue.removeTextChangedListener(textWatcher);

                // Commas are stripped before parsing, so text already formatted by an earlier pass
                // parses again.
                final String formattedInput = formatNumber(Long.valueOf(input.replace(",", "")));
                edtFromValue.setText(formattedInput);

                edtToValue.setText(toWords(Long.parseLong(input.replace(",",""))).replace("  ", " "));

                edtFromValue.addTextChangedListener(textWatcher);
                // Replacing the text moves the cursor, so it is put back at the end of the new,
                // comma-grouped text.
                edtFromValue.setSelection(formattedInput.length());
            }
        }
    }

    public String formatNumber(Long numberToBeFormatted) {

        String formattedNumber = "";

        try {

            // The en-IN locale groups by lakh and crore, so 12345678 becomes 1,23,45,678; if
            // formatting throws, the plain digits are returned instead.
            formattedNumber = NumberFormat.getInstance(new Locale("en", "IN")).format(numberToBeFormatted);
        } catch (Exception exception) {

            exception.printStackTrace();
            formattedNumber = Long.toString(numberToBeFormatted);
        }
        return formattedNumber;
    }

    private void shareResult(){

        // Both fields must hold text, otherwise only a toast is shown.
        if (edtFromValue.getText().toString().trim().isEmpty() || edtToValue.getText().toString().trim().isEmpty()){

            showToast(getString(R.string.nothing_to_share_message));
        }
        else {

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");

            // The share text is attached only when the converter type is 29; for other types the
            // chooser opens without EXTRA_TEXT.
            if(converter.getType() == 29) {

                share.putExtra(Intent.EXTRA_TEXT, converter.getTitle() + "\n"
                        + edtFromValue.getText().toString().trim() + " (" + tvFromUnit.getText().toString().trim() + ")" + " = "
                        + edtToValue.getText().toString().trim() + " (" + tvToUnit.getText().toString().trim() + ")"
                        + "\n\n" + getString(R.string.converted_using_app_)
                        + "\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            }

            startActivity(Intent.createChooser(share, getString(R.string.app_name)));
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Logs the converter title as an analytics event on every resume, not just on creation.
        analytics.logEvent(converter.getTitle(), "", "");
    }

    private void showToast(String message){

        // Cancelling the previous toast stops rapid taps from queuing several messages.
        if (toast!=null)
            toast.cancel();

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * depth counts load attempts. Attempts up to getAdCountBannerAMTrySmart request LARGE_BANNER, later
     * ones BANNER. Each failure retries with depth + 1 until getAdCountBannerAMTryFailure is reached.
     */
    private void showBannerAd(final int depth){

        // Remove-ads buyers and offline users get both banner areas hidden and no ad request.
        if (converterDb.isSkuValid("atoz.iap.remove_ads")) {

            layoutBannerAdMob.setVisibility(View.GONE);
            layoutBannerFB.setVisibility(View.GONE);
            return;
        }

        if (!networkChecker.isNetworkConnected()) {
            layoutBannerAdMob.setVisibility(View.GONE);
            layoutBannerFB.setVisibility(View.GONE);
            return;
        }

        // Only banner type 1 uses AdMob; any other value hides both areas.
        if (adConfig.getBannerTypeCnv() == 1) {

            layoutBannerAdMob.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);

            if (depth <= adConfig.getAdCountBannerAMTrySmart()){

                adView.setAdSize(AdSize.LARGE_BANNER);
            }
            else {

                adView.setAdSize(AdSize.BANNER);
            }

            adView.setAdUnitId(adConfig.getBannerAdUnitId());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {

                    // Example with try-smart 2 and try-failure 3: depths 1 and 2 request
                    // LARGE_BANNER, depth 3 requests BANNER, and a failure at depth 3 stops
                    // retrying with the area left hidden.
                    super.onAdFailedToLoad(adError);
                    layoutBannerAdMob.setVisibility(View.GONE);
                    if (depth < adConfig.getAdCountBannerAMTryFailure()) {
                        showBannerAd(depth+1);
                    }
                }
            });
            // A new AdView is built on every attempt and handed to centerAdView to place in the
            // AdMob area.
            AppUtils.centerAdView(layoutBannerAdMob, adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else {

            layoutBannerAdMob.setVisibility(View.GONE);
            layoutBannerFB.setVisibility(View.GONE);
        }
    }

    private void showInterstitial() {

        // An interval of 0 turns interstitials off entirely.
        if (converterDb.isSkuValid("atoz.iap.remove_ads")
                || adConfig.getAdIntervalInterstitial() == 0) return;

        // The ad is due once the count reaches the interval: with interval 3, a count of 3 shows
        // the ad and resets the count to 0, while a count of 2 shows nothing. The reset happens
        // before show is called.
        if (adConfig.getAdCountInterstitial() >= adConfig.getAdIntervalInterstitial()) {
            if (!networkChecker.isNetworkConnected()) return;

            if (interstitialAd != null) {

                adConfig.setAdCountInterstitial(0);
                interstitialAd.show(this);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // A shortcut launch sends back to HomeActivity in a new, cleared task; super.onBackPressed
        // is not called on this path.
        if (launchedFromShortcut) {

            if (consentManager.canRequestAds()) showInterstitial();

            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if (adConfig.isExitAdEnabled() && adConfig.getBackPressCount() >= adConfig.getBackPressLimit()) {

            // With exit ads on and the back-press count at or over the limit, ExitAdHelper takes
            // over and this method does not close the screen itself.
            ExitAdHelper.showExitAd(this);
        }
        else {

            // The interstitial is tried first, then normal back handling closes the screen.
            if (consentManager.canRequestAds()) showInterstitial();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.ivNavBack:

                onBackPressed();
                break;

            case R.id.ivShare:

                AppUtils.playClickEffect(this, view);
                analytics.logEvent("share",
                        "content_type", "Share Converter");
                shareResult();
                break;

            case R.id.ivSettings:

                // Request code 101 is matched in onActivityResult.
                startActivityForResult(new Intent(this, SettingsActivity.class), 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // On return from settings, RESULT_OK clears both fields; then the screen is rebuilt with
        // recreate so changed settings apply, or closed if this converter type is now disabled.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {

                // Clearing the input fires the watcher with empty text, which also clears the
                // output.
                edtFromValue.setText("");
                edtToValue.setText("");
            }

            if (converterDb.isConverterEnabled(converter.getType())){
                // Type 7 always has its fields cleared before the rebuild, whatever the result
                // code.
                if (converter.getType() == 7) {
                    edtFromValue.setText("");
                    edtToValue.setText("");
                }
                recreate();
            }
            else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        analytics.logEvent("Multi Window Mode", isInMultiWindowMode?"Entered":"Left", "Common Converter");
        // The toolbar padding depends on multi-window mode, so it is recomputed on every change.
        applyTopInset();
    }
}
