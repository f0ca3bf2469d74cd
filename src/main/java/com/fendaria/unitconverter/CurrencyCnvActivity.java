/*
 * A two-field currency converter screen. Typing in either amount field waits 200 ms, then asks one
 * of two rate sources for the rate of one unit of the source currency, multiplies it locally with
 * BigDecimal and writes the rounded result into the other field. The rate source comes from the
 * stored currency id, while the unit pair and precision come from the ConverterDatabase helper.
 * Units are picked in a searchable dialog that swaps the pair when both sides would hold the same
 * unit. Each time code writes into an amount field, that field's own watcher is detached first, so
 * results never start a conversion back. Banner and interstitial ads from two networks are shown
 * according to counters and types held in AppPreferences, unless the remove-ads purchase is valid.
 */
package com.fendaria.unitconverter;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import androidx.core.widget.ContentLoadingProgressBar;

import com.fendaria.unitconverter.adapter.UnitAdapter;
import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.service.ConverterApi;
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
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launching Intent must carry a Converter parcelable under "objConverter"; without it the
 * screen closes in onCreate.
 */
public class CurrencyCnvActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    ImageView navBackButton;
    ImageView shareButton;
    ImageView settingsButton;
    TextView titleView;
    TextView apiNameView;
    /**
     * One-based index of the rate source: 1 sends the request through the Retrofit service and 2
     * runs RateFetchTask. It also selects apiNames[selectedApiIndex - 1] for the label and the
     * check-marked row in ApiAdapter.
     */
    int selectedApiIndex = 1;
    TextView fromUnitView;
    TextView toUnitView;
    TextView fromCurrencyCodeView;
    TextView toCurrencyCodeView;
    TextView convertedRateView;
    ContentLoadingProgressBar progressBar;
    EditText fromValueField;
    EditText toValueField;
    CardView infoCard;
    RelativeLayout rootLayout;
    RelativeLayout admobBannerContainer;
    LinearLayout facebookBannerContainer;
    AdView facebookBannerView;
    private InterstitialAd facebookInterstitialAd;
    /**
     * Stays null until the load callback in onCreate delivers an ad, and is set back to null when
     * loading fails, which is why showInterstitialIfReady checks it before showing.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialAd;
    /**
     * Supplies the units, the stored unit pair, the accuracy id, the currency source id and the
     * purchase check used across this screen.
     */
    ConverterDatabase appPreferences;
    /**
     * Ad counters and switches: banner and interstitial types (1 for Google Mobile Ads, 2 for the
     * Facebook SDK), the interstitial count and interval, banner retry limits and the rate-dialog
     * counter.
     */
    AppPreferences adConfig;
    NetworkChecker connectionChecker;
    UnitAdapter unitAdapter;
    /**
     * Units of this converter type, loaded in onCreate. The picker, the share text and the default
     * pair all read from it, matching by unit id or by code.
     */
    ArrayList<UnitItem> units = new ArrayList<>();
    String[] apiNames;
    /**
     * Both watchers are kept as fields so each can be detached while code writes text into its
     * field.
     */
    TextWatcher fromValueWatcher;
    TextWatcher toValueWatcher;
    Converter converter;
    /**
     * Ids of the units on each side. changeUnitSelection keeps them apart and each pick saves them
     * with setConverterUnits; the name fields below hold the matching codes.
     */
    private int fromUnitId = 1;
    private int toUnitId = 2;
    /**
     * Currency codes, not labels. They build the request parameters and the CSV symbol, and appear
     * in the info card.
     */
    String fromUnitName = "";
    String toUnitName = "";
    private AnalyticsHelper analyticsTracker;

    /**
     * Besides installing the two amount watchers, this wires the toolbar buttons and the two unit
     * labels to onClick. It must run after bindViews, since it dereferences every view it touches.
     */
    private void setupTextWatchers() {
        navBackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        fromUnitView.setOnClickListener(this);
        toUnitView.setOnClickListener(this);

        // Watcher on the source field. Each edit cancels the conversion still pending and
        // schedules a new one 200 ms later, so only a pause in typing reaches the network. Typing
        // "1", "12", "125" quickly sends a single request, for 125.
        fromValueWatcher = new TextWatcher() {
            Handler textProcessViaUI = new Handler();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Posted runnables carry message code 0, so this drops the conversion scheduled by
                // the previous keystroke.
                textProcessViaUI.removeMessages(0);
                // An empty field or a lone decimal point has no value to convert. The other field
                // is cleared with its watcher detached, so clearing does not start a conversion in
                // the reverse direction, and the rate card is hidden.
                if (editable.toString().length() <= 0 || fromValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                    toValueField.removeTextChangedListener(toValueWatcher);
                    toValueField.setText("");
                    toValueField.addTextChangedListener(toValueWatcher);
                    infoCard.setVisibility(View.GONE);
                    return;
                }

                // true means convert from the source field into the target field.
                textProcessViaUI.postDelayed(new Runnable() {
                    public void run() {
                        convert(true);
                    }

                }, 200);
            }
        };

        // Mirror of the source watcher for the target field. A conversion started here runs with
        // false: it asks for the rate from the target currency to the source currency and writes
        // into the source field.
        toValueWatcher = new TextWatcher() {
            Handler textProcessViaUI = new Handler();

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                textProcessViaUI.removeMessages(0);

                if (s.toString().length() <= 0 || toValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                    fromValueField.removeTextChangedListener(fromValueWatcher);
                    fromValueField.setText("");
                    fromValueField.addTextChangedListener(fromValueWatcher);
                    infoCard.setVisibility(View.GONE);
                    return;
                }

                textProcessViaUI.postDelayed(new Runnable() {
                    public void run() {
                        convert(false);
                    }

                }, 200);
            }
        };

        // The watchers are added here once; every later setText by code removes and re-adds them
        // around the write.
        fromValueField.addTextChangedListener(fromValueWatcher);
        toValueField.addTextChangedListener(toValueWatcher);
    }

    /**
     * Retrofit path for source 1. It always asks for amount 1, so the reply is a unit rate, and
     * the multiplication with the typed amount happens locally when the reply arrives. With
     * isLeftRight false the codes are swapped, so the rate converts the target currency into the
     * source currency. The field is read again at reply time, so the amount used is whatever the
     * user has typed by then.
     */
    private void fetchRateFromApi(final boolean isLeftRight) {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        // Besides the key, the request identifies the device by its ANDROID_ID and the app version
        // name.
        params.put("apiKey", "YOUR_API_KEY");
        params.put("deviceType", "Android");
        params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("version", AppUtils.getAppVersionName(this));
        params.put("amount", "1");
        if (isLeftRight) {
            params.put("from_Currency", fromUnitName);
            params.put("to_Currency", toUnitName);
        } else {
            params.put("from_Currency", toUnitName);
            params.put("to_Currency", fromUnitName);
        }
        params.put("current_language", "1");

        // A new Retrofit instance and service are built for every conversion, with the base URL
        // passed through AppUtils.serviceUrl first.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppUtils.serviceUrl("https://www.rates.example/webservice/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ConverterApi conversionService = retrofit.create(ConverterApi.class);
        Call<JsonElement> rateAsync = conversionService.getCurrency(params);
        rateAsync.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // The body is read as a JSON object whose "res" string is "true" on success,
                    // with "content" holding the rate. For any other "res" value, "content"
                    // carries a message shown in a snackbar.
                    if (response.body().getAsJsonObject().get("res").getAsString().equalsIgnoreCase("true")) {
                        infoCard.setVisibility(View.VISIBLE);
                        if (isLeftRight) {
                            // The field may have been cleared while the request was in flight;
                            // then no result is written and the target side is emptied.
                            if (fromValueField.getText().toString().trim().isEmpty() || fromValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                                infoCard.setVisibility(View.GONE);
                                resetInputField(isLeftRight);
                            } else {
                                fromCurrencyCodeView.setText(fromUnitName);
                                toCurrencyCodeView.setText(toUnitName);
                                convertedRateView.setText(response.body().getAsJsonObject().get("content").getAsString());
                                // Example: source field "2.5" and content "0.9" give 2.25, which
                                // roundCurrencyValue then trims to the chosen precision before it
                                // is written.
                                BigDecimal result = new BigDecimal(fromValueField.getText().toString().trim()).multiply(new BigDecimal(response.body().getAsJsonObject().get("content").getAsString()));
                                // The watcher is detached so writing the result does not start a
                                // conversion from the target field back into the source.
                                toValueField.removeTextChangedListener(toValueWatcher);
                                toValueField.setText(roundCurrencyValue(result + ""));
                                toValueField.addTextChangedListener(toValueWatcher);
                            }
                        } else {
                            if (toValueField.getText().toString().trim().isEmpty() || toValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                                infoCard.setVisibility(View.GONE);
                                resetInputField(isLeftRight);
                            } else {
                                // The card follows the request direction, target code first, since
                                // this rate converts the target currency into the source currency.
                                fromCurrencyCodeView.setText(toUnitName);
                                toCurrencyCodeView.setText(fromUnitName);
                                convertedRateView.setText(response.body().getAsJsonObject().get("content").getAsString());
                                BigDecimal result = new BigDecimal(toValueField.getText().toString().trim()).multiply(new BigDecimal(response.body().getAsJsonObject().get("content").getAsString()));
                                fromValueField.removeTextChangedListener(fromValueWatcher);
                                fromValueField.setText(roundCurrencyValue(result + ""));
                                fromValueField.addTextChangedListener(fromValueWatcher);
                            }
                        }
                    } else {
                        // Error branches are wrapped so a failure while reading "content" or
                        // updating views is only printed.
                        try {
                            progressBar.setVisibility(View.GONE);
                            infoCard.setVisibility(View.GONE);
                            resetInputField(isLeftRight);
                            AppUtils.showSnackbar(CurrencyCnvActivity.this, rootLayout, response.body().getAsJsonObject().get("content").getAsString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // A reply with no body, as on an HTTP error status, is reported with the
                    // generic error message.
                    try {
                        progressBar.setVisibility(View.GONE);
                        infoCard.setVisibility(View.GONE);
                        resetInputField(isLeftRight);
                        AppUtils.showSnackbar(CurrencyCnvActivity.this, rootLayout, getString(R.string.error_occurred));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppLogger.log("Error: response null");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network or parsing failures end here; the output side is cleared so no stale
                // result stays next to a changed input.
                try {
                    progressBar.setVisibility(View.GONE);
                    infoCard.setVisibility(View.GONE);
                    resetInputField(isLeftRight);
                    AppUtils.showSnackbar(CurrencyCnvActivity.this, rootLayout, getString(R.string.error_occurred));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                AppLogger.log("Error: " + t.getMessage());
            }
        });
    }

    /**
     * Path for source 2. It reads a CSV quote in the background and stores the outcome in
     * result_status and result_desc, which onPostExecute then applies on the UI thread much as the
     * Retrofit reply is handled. result_status is the string "true" or "false"; result_desc is the
     * rate on success or the message to show.
     */
    class RateFetchTask extends AsyncTask<String, String, String> {
        String result_status;
        String result_desc;
        boolean isLeftRight = true;

        RateFetchTask(boolean isLeftRight) {
            this.isLeftRight = isLeftRight;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                URL url;
                if (isLeftRight) {
                    // The symbol is the two codes joined with "=X" appended, source first for
                    // isLeftRight true and swapped otherwise. So the rate again converts the side
                    // being typed into the other side.
                    url = new URL(AppUtils.serviceUrl("https://download.finance.yahoo.com/d/quotes.csv?e=.csv&f=sl1d1t1&s=" + fromUnitName + toUnitName + "=X"));
                } else {
                    url = new URL(AppUtils.serviceUrl("https://download.finance.yahoo.com/d/quotes.csv?e=.csv&f=sl1d1t1&s=" + toUnitName + fromUnitName + "=X"));
                }
                // try-with-resources closes the stream even when reading fails.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String inputLine;
                    // An empty answer is an error too
                    result_status = "false";
                    result_desc = getString(R.string.yahoo_api_error);
                    // Every line overwrites the outcome, so the last line read decides it. A line
                    // with at least two comma-separated fields gives its second field as the rate;
                    // a short or empty line turns the result into an error.
                    while ((inputLine = in.readLine()) != null) {
                        if (inputLine.length() > 0) {
                            String[] fields = inputLine.split(",");
                            if (fields.length > 1) {
                                result_status = "true";
                                result_desc = fields[1];
                            } else {
                                result_status = "false";
                                result_desc = getString(R.string.yahoo_api_error);
                            }
                        } else {
                            result_status = "false";
                            result_desc = getString(R.string.yahoo_api_error);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, from building the URL to reading, yields the generic error message
                // rather than the source-specific one.
                result_status = "false";
                result_desc = getString(R.string.error_occurred);
            }
            // The outcome travels through the two fields, so the return value is not used.
            return null;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String unused) {
            progressBar.setVisibility(View.GONE);

            // Same handling as the Retrofit reply: the typed field is reread and multiplied by the
            // rate, or the output side is cleared and the message shown.
            if (result_status.equals("true")) {
                infoCard.setVisibility(View.VISIBLE);
                if (isLeftRight) {
                    if (fromValueField.getText().toString().trim().isEmpty() || fromValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                        infoCard.setVisibility(View.GONE);
                        resetInputField(isLeftRight);
                    } else {
                        fromCurrencyCodeView.setText(fromUnitName);
                        toCurrencyCodeView.setText(toUnitName);
                        convertedRateView.setText(result_desc);
                        // result_desc is parsed as it came from the CSV line.
                        BigDecimal result = new BigDecimal(fromValueField.getText().toString().trim()).multiply(new BigDecimal(result_desc));
                        toValueField.removeTextChangedListener(toValueWatcher);
                        toValueField.setText(roundCurrencyValue(result + ""));
                        toValueField.addTextChangedListener(toValueWatcher);
                    }
                } else {
                    if (toValueField.getText().toString().trim().isEmpty() || toValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                        infoCard.setVisibility(View.GONE);
                        resetInputField(isLeftRight);
                    } else {
                        fromCurrencyCodeView.setText(toUnitName);
                        toCurrencyCodeView.setText(fromUnitName);
                        convertedRateView.setText(result_desc);
                        BigDecimal result = new BigDecimal(toValueField.getText().toString().trim()).multiply(new BigDecimal(result_desc));
                        fromValueField.removeTextChangedListener(fromValueWatcher);
                        fromValueField.setText(roundCurrencyValue(result + ""));
                        fromValueField.addTextChangedListener(fromValueWatcher);
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                infoCard.setVisibility(View.GONE);
                resetInputField(isLeftRight);
                AppUtils.showSnackbar(CurrencyCnvActivity.this, rootLayout, result_desc);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the output side of a conversion: true (typing in the source field) empties the target
     * field, false empties the source field. Each is cleared with its watcher detached; otherwise
     * the empty text would trigger that watcher's clear branch and wipe the field the user is
     * typing in.
     */
    private void resetInputField(boolean fromFirst) {
        if (fromFirst) {
            toValueField.removeTextChangedListener(toValueWatcher);
            toValueField.setText("");
            toValueField.addTextChangedListener(toValueWatcher);
        } else {
            fromValueField.removeTextChangedListener(fromValueWatcher);
            fromValueField.setText("");
            fromValueField.addTextChangedListener(fromValueWatcher);
        }
    }

    /**
     * Looks up every view by id. This must follow setContentView and precede setupTextWatchers and
     * any ad or conversion code.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);

        navBackButton = findViewById(R.id.ivNavBack);
        shareButton = findViewById(R.id.ivShare);
        settingsButton = findViewById(R.id.ivSettings);
        titleView = findViewById(R.id.tvTitle);
        apiNameView = findViewById(R.id.tvAPI);

        fromUnitView = findViewById(R.id.tvFromUnit);
        toValueField = findViewById(R.id.edtToValue);
        toUnitView = findViewById(R.id.tvToUnit);
        fromCurrencyCodeView = findViewById(R.id.tvFromCurrStr);
        convertedRateView = findViewById(R.id.tvToCurr);
        toCurrencyCodeView = findViewById(R.id.tvToCurrStr);
        progressBar = findViewById(R.id.clProgressBar);
        fromValueField = findViewById(R.id.edtFromValue);
        infoCard = findViewById(R.id.cvInfo);
        rootLayout = findViewById(R.id.layoutRootView);
        admobBannerContainer = findViewById(R.id.layoutBannerAdMob);
        facebookBannerContainer = findViewById(R.id.layoutBannerFB);
    }

    /**
     * Only the Facebook interstitial is loaded here, and only when the interstitial type is 2. The
     * Google interstitial is loaded once in onCreate through its static load call.
     */
    private void loadInterstitialAd() {
        if (!appPreferences.isSkuValid("atoz.iap.remove_ads") && connectionChecker.isNetworkConnected()
                && adConfig.getInterstitialType() != 1 && adConfig.getInterstitialType() == 2) {
            facebookInterstitialAd.loadAd();
        }
    }

    /**
     * Interstitials are limited by a counter raised on each unit pick. With an interval of 3, the
     * third pick makes the next back press show an ad and reset the counter to 0; an interval of 0
     * disables them. The counter is reset only when an ad is actually ready, so a missing ad
     * leaves it high and the next back press tries again.
     */
    private void showInterstitialIfReady() {
        if (!appPreferences.isSkuValid("atoz.iap.remove_ads") && adConfig.getAdIntervalInterstitial() != 0 && adConfig.getAdCountInterstitial() >= adConfig.getAdIntervalInterstitial() && connectionChecker.isNetworkConnected()) {
            if (adConfig.getInterstitialType() == 1) {
                if (admobInterstitialAd != null) {
                    adConfig.setAdCountInterstitial(0);
                    // Show the ad.
                    admobInterstitialAd.show(this);
                }
            } else if (adConfig.getInterstitialType() == 2) {
                if (facebookInterstitialAd.isAdLoaded()) {
                    adConfig.setAdCountInterstitial(0);
                    facebookInterstitialAd.show();
                }
            }
        }
    }

    /**
     * Turns a raw product into display text at the user's precision. accuracyId 1 maps to case 0,
     * a pattern with many optional digits, and ids 2 to 11 keep 1 to 10 decimals. Example:
     * accuracyId 3 picks "0.##", so "12.3456" becomes "12.35". Other ids keep the no-argument
     * DecimalFormat. If formatting or parsing throws, the input text is returned unchanged.
     */
    private String roundCurrencyValue(String value) {
        try {
            DecimalFormat decForm = new DecimalFormat();
            switch (appPreferences.getAccuracyId() - 1) {
                case 0:
                    decForm = new DecimalFormat("0.#####################################################");
                    break;
                case 1:
                    decForm = new DecimalFormat("0.#");
                    break;
                case 2:
                    decForm = new DecimalFormat("0.##");
                    break;
                case 3:
                    decForm = new DecimalFormat("0.###");
                    break;
                case 4:
                    decForm = new DecimalFormat("0.####");
                    break;
                case 5:
                    decForm = new DecimalFormat("0.#####");
                    break;
                case 6:
                    decForm = new DecimalFormat("0.######");
                    break;
                case 7:
                    decForm = new DecimalFormat("0.#######");
                    break;
                case 8:
                    decForm = new DecimalFormat("0.########");
                    break;
                case 9:
                    decForm = new DecimalFormat("0.#########");
                    break;
                case 10:
                    decForm = new DecimalFormat("0.##########");
                    break;
                default:
                    break;
            }
            // BigDecimal reads the text back with a point, whatever the language
            decForm.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            // The value passes through a double, so digits beyond double precision are lost before
            // rounding.
            BigDecimal roundValue = new BigDecimal(decForm.format(Double.parseDouble(value)));
            //Remove trailing zeros
            roundValue = roundValue.stripTrailingZeros();
            //Display as String
            return roundValue.toPlainString();
        } catch (Exception ex) {
            AppLogger.log("Error in currency round off: " + ex.getMessage());
        }
        return value;
    }

    /**
     * Sharing is refused when either field is empty, a lone point or exactly "0". Otherwise the
     * text holds the converter title, both amounts with unit labels, a precision line when a fixed
     * number of decimals is chosen, and the store link built from the package name.
     */
    private void shareConversion() {
        if (fromValueField.getText().toString().trim().isEmpty() || fromValueField.getText().toString().trim().equalsIgnoreCase(".") || fromValueField.getText().toString().trim().equalsIgnoreCase("0") || toValueField.getText().toString().trim().isEmpty() || toValueField.getText().toString().trim().equalsIgnoreCase(".") || toValueField.getText().toString().trim().equalsIgnoreCase("0")) {
            Toast.makeText(this, getString(R.string.nothing_to_share_message), Toast.LENGTH_LONG).show();
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String strFromUnit = "", strToUnit = "";
            // Unit labels are found by matching codes with the unit view text, ignoring
            // case. An unmatched side is shared with an empty label.
            if (units.size() > 0) {
                for (int i = 0; i < units.size(); i++) {
                    if (units.get(i).getCode().equalsIgnoreCase(fromUnitView.getText().toString().trim())) {
                        strFromUnit = units.get(i).getLabel();
                        break;
                    }
                }
                for (int i = 0; i < units.size(); i++) {
                    if (units.get(i).getCode().equalsIgnoreCase(toUnitView.getText().toString().trim())) {
                        strToUnit = units.get(i).getLabel();
                        break;
                    }
                }
            }

            String strDecPrecMsg = "";
            int accuracyId = appPreferences.getAccuracyId();
            // accuracyId 1 means full precision, so no line is added. Otherwise the number of
            // decimals is accuracyId - 1, used both to pick the plural form and as its argument;
            // for example, 3 gives 2.
            if (accuracyId != 1) {
                strDecPrecMsg = "\n" + getResources().getQuantityString(R.plurals.decimal_precision_message, (accuracyId - 1), (accuracyId - 1));
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, converter.getTitle() + "\n" + fromValueField.getText().toString().trim() + " " + strFromUnit + " = " + toValueField.getText().toString().trim() + " " + strToUnit + strDecPrecMsg + "\n\n" + getString(R.string.converted_using_app_) + "\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
        }
    }

    /**
     * attemptCount starts at 1 from onCreate and grows only through the failure retry. Banners are
     * hidden with no network, when the banner switch for this screen is off, when the type is
     * neither 1 nor 2, or when remove-ads is owned.
     */
    private void loadBannerAd(final int attemptCount) {
        if (!appPreferences.isSkuValid("atoz.iap.remove_ads")) {
            if (!connectionChecker.isNetworkConnected()) {
                admobBannerContainer.setVisibility(View.GONE);
                facebookBannerContainer.setVisibility(View.GONE);
                return;
            }
            if (adConfig.getBannerAdCnv() == 1) {
                if (adConfig.getBannerTypeCnv() == 1) {
                    admobBannerContainer.setVisibility(View.VISIBLE);
                    final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                    // Example with a smart limit of 2 and a failure limit of 3: attempts 1 and 2
                    // request SMART_BANNER, attempt 3 requests BANNER, and a third failure stops
                    // retrying since 3 is not below 3.
                    if (attemptCount <= adConfig.getAdCountBannerAMTrySmart()) {
                        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    } else {
                        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    }
                    adView.setAdUnitId(getString(R.string.ad_id_banner_am_cnv));
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            admobBannerContainer.setVisibility(View.GONE);
                            // Retry while the failure limit has not been reached
                            if (attemptCount < adConfig.getAdCountBannerAMTryFailure()) {
                                loadBannerAd(attemptCount + 1);
                            }
                        }
                    });
                    AppUtils.centerAdView(admobBannerContainer, adView);
                    AdRequest request = new AdRequest.Builder().build();
                    adView.loadAd(request);
                } else if (adConfig.getBannerTypeCnv() == 2) {
                    // The Facebook banner view is added before it loads; its container is then
                    // shown or hidden by the load outcome.
                    facebookBannerView = new AdView(this, getString(R.string.ad_id_banner_fb_cnv), AdSize.BANNER_HEIGHT_50);
                    facebookBannerContainer.addView(facebookBannerView);
                    AdListener adListener = new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                            facebookBannerContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ad loaded callback
                            facebookBannerContainer.setVisibility(View.VISIBLE);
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

                    // Request an ad
                    facebookBannerView.loadAd(facebookBannerView.buildLoadAdConfig().withAdListener(adListener).build());
                } else {
                    admobBannerContainer.setVisibility(View.GONE);
                    facebookBannerContainer.setVisibility(View.GONE);
                }
            } else {
                admobBannerContainer.setVisibility(View.GONE);
                facebookBannerContainer.setVisibility(View.GONE);
            }
        } else {
            admobBannerContainer.setVisibility(View.GONE);
            facebookBannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Row adapter for the rate-source names in apiNames. Count, items and the check mark all read
     * the activity's array and selectedApiIndex; that index is one-based, hence the comparison
     * with position + 1.
     */
    public class ApiAdapter extends ArrayAdapter<String> {
        CurrencyCnvActivity activity;

        @Override
        public int getCount() {
            return activity.apiNames.length;
        }

        @Override
        public String getItem(int position) {
            return activity.apiNames[position];
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = new ViewHolder();
            // A row is inflated and its holder stored as the tag only when no recycled view is
            // offered; a recycled view brings back its holder.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
                convertView = mInflater.inflate(R.layout.layout_dialog_list_item, parent, false);

                mViewHolder.nameView = convertView.findViewById(R.id.tvItemName);
                mViewHolder.selectedIconView = convertView.findViewById(R.id.ivSelected);
                mViewHolder.separatorView = convertView.findViewById(R.id.viewSeparator);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The last row has no separator below it.
            if (position == activity.apiNames.length - 1) {
                mViewHolder.separatorView.setVisibility(View.GONE);
            } else {
                mViewHolder.separatorView.setVisibility(View.VISIBLE);
            }
            if (activity.selectedApiIndex == position + 1) {
                mViewHolder.selectedIconView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.selectedIconView.setVisibility(View.GONE);
            }
            mViewHolder.nameView.setText(activity.apiNames[position]);
            return convertView;
        }

        protected ApiAdapter() {
            super(null, 0);
        }

        private class ViewHolder {
            TextView nameView;
            ImageView selectedIconView;
            View separatorView;
        }
    }

    /**
     * Applies a pick from the unit dialog. If the chosen unit is already on the other side, that
     * side takes over the clicked side's old unit, so both sides do not end up with the same unit.
     * Example: source USD (id 1) and target EUR (id 2); picking EUR for the source moves USD to
     * the target and EUR to the source. The result is then recomputed from the focused field, if
     * it holds a number.
     */
    private void changeUnitSelection(boolean isFromClicked, int unitId, String unitName) {
        if (isFromClicked) {
            if (toUnitId == unitId) {
                toUnitId = fromUnitId;
                // Taken from the visible label, which holds the code of the current source unit.
                toUnitView.setText(fromUnitView.getText().toString().trim());
                toUnitName = fromUnitView.getText().toString().trim();
            }
            fromUnitId = unitId;
            fromUnitView.setText(unitName);
            fromUnitName = unitName;
        } else {
            if (fromUnitId == unitId) {
                fromUnitId = toUnitId;
                fromUnitView.setText(toUnitView.getText().toString().trim());
                fromUnitName = toUnitView.getText().toString().trim();
            }
            toUnitId = unitId;
            toUnitView.setText(unitName);
            toUnitName = unitName;
        }

        // Focus decides the direction: a focused source field converts into the target; otherwise
        // the target field converts back into the source.
        if (fromValueField.hasFocus()) {
            if (!fromValueField.getText().toString().trim().isEmpty() && !fromValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                convert(true);
            }
        } else {
            if (!toValueField.getText().toString().trim().isEmpty() && !toValueField.getText().toString().trim().equalsIgnoreCase(".")) {
                convert(false);
            }
        }

        //Tracker Code
        analyticsTracker.logEvent("Change Unit", "Unit Changed", getString(R.string.track_unit_change, fromUnitView.getText().toString().trim(), toUnitView.getText().toString().trim()));
    }

    /**
     * Dispatches to the source chosen by selectedApiIndex; values other than 1 and 2 do nothing.
     * Without a network the output side is cleared and a snackbar explains why, so no stale result
     * stays on screen.
     */
    void convert(boolean isFromClicked) {
        if (connectionChecker.isNetworkConnected()) {
            switch (selectedApiIndex) {
                case 1:
                    fetchRateFromApi(isFromClicked);
                    break;
                case 2:
                    new RateFetchTask(isFromClicked).execute();
                    break;
            }
        } else {
            infoCard.setVisibility(View.GONE);
            resetInputField(isFromClicked);
            AppUtils.showSnackbar(this, rootLayout, getString(R.string.no_internet_message));
        }
    }

    /**
     * Opens the searchable unit list. The current unit is flagged as selected on the shared units
     * list, and its index is remembered so the list can scroll to it.
     */
    void showUnitPicker(int selectedUnitId, final boolean isFrom) {
        final Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        dialog.setContentView(R.layout.layout_dialog_list_with_search);
        final EditText searchField = dialog.findViewById(R.id.edtSearch);
        final ListView itemsListView = dialog.findViewById(R.id.lvItems);
        final ImageView closeView = dialog.findViewById(R.id.ivClose);

        searchField.setHint(R.string.search_currency_hint);

        int scrollPosition = -1;

        if (units.size() > 0) {
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).getUnitId() == selectedUnitId) {
                    units.get(i).setSelected(true);
                    scrollPosition = i;
                } else {
                    units.get(i).setSelected(false);
                }
            }
        }

        final int selected = scrollPosition;
        // The scroll is posted, so it runs after this method returns, once the adapter below is
        // set. A value of -1 means the current unit was not found, and no scroll happens.
        itemsListView.post(new Runnable() {
            @Override
            public void run() {
                // Scroll the selected unit into view
                if (selected != -1) {
                    itemsListView.setSelection(selected);
                }
            }
        });

        if (units.size() > 0) {
            unitAdapter = new UnitAdapter(this, units, converter.getType());
            itemsListView.setAdapter(unitAdapter);
        }
        // A non-empty query filters the current adapter; clearing the query builds a fresh adapter
        // over the full list.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (unitAdapter != null) {
                        unitAdapter.getFilter().filter(s);
                    }
                } else {
                    unitAdapter = new UnitAdapter(CurrencyCnvActivity.this, units, converter.getType());
                    itemsListView.setAdapter(unitAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each pick counts toward the interstitial interval checked in
                // showInterstitialIfReady.
                adConfig.setAdCountInterstitial(adConfig.getAdCountInterstitial() + 1);
                // Positions refer to the filtered rows on screen, so the unit is read from
                // getFilteredUnits rather than from units.
                changeUnitSelection(isFrom, unitAdapter.getFilteredUnits().get(position).getUnitId(), unitAdapter.getFilteredUnits().get(position).getCode());
                // The pair is saved after changeUnitSelection, which may have swapped both sides.
                appPreferences.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
                dialog.dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Touching outside does not close the dialog, but the back key and the close icon do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * With the translucent status bar requested in onCreate, content draws under the status bar,
     * so the toolbar is pushed down by its height. In multi-window mode on API 24 and above the
     * padding is removed.
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (toolbar != null) {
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
    }

    /**
     * Request 101 is the settings screen opened from onClick. If this converter is still enabled
     * there, the activity is rebuilt so changed settings such as precision or rate source take
     * effect; otherwise it closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (appPreferences.isConverterEnabled(converter.getType())) {
                //Reload Current Screen
                recreate();
            } else {
                //Close Current Screen
                finish();
            }
        }
    }

    /**
     * When the rate prompt is due, it is shown instead and the back press is not passed on, so the
     * screen stays open. Otherwise an interstitial may be shown before the usual back handling.
     */
    @Override
    public void onBackPressed() {
        if (adConfig.isShowRateNow() && adConfig.getRateNowCounter() >= adConfig.getRateNowInterval()) {
            RateDialog.showRateDialog(this);
        } else {
            showInterstitialIfReady();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNavBack:
                onBackPressed();
                break;
            case R.id.ivShare:
                AppUtils.hideKeyboard(this, v);
                //Tracker Code
                analyticsTracker.logEvent("share", "content_type", "Share Converter");
                shareConversion();
                break;
            case R.id.ivSettings:
                // Both fields are cleared with watchers detached, so no conversion fires while
                // leaving for settings, and the screen comes back empty.
                fromValueField.removeTextChangedListener(fromValueWatcher);
                toValueField.removeTextChangedListener(toValueWatcher);
                fromValueField.setText("");
                toValueField.setText("");
                fromValueField.addTextChangedListener(fromValueWatcher);
                toValueField.addTextChangedListener(toValueWatcher);
                startActivityForResult(new Intent(this, SettingsActivity.class), 101);
                break;
            case R.id.tvFromUnit:
                AppUtils.hideKeyboard(this, v);
                showUnitPicker(fromUnitId, true);
                break;
            case R.id.tvToUnit:
                AppUtils.hideKeyboard(this, v);
                showUnitPicker(toUnitId, false);
                break;
            default:
                break;
        }
    }

    /**
     * Setup order matters: the window flag before the content view, helpers before bindViews,
     * bindViews before the watchers, and the converter before anything reads its title or type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Request a translucent status bar for all sdk version >= 21
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_cnv);

        // initialize the Mobile Ads SDK.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

        analyticsTracker = new AnalyticsHelper(this);

        appPreferences = new ConverterDatabase(this);

        adConfig = new AppPreferences(this);

        connectionChecker = new NetworkChecker(this);

        bindViews();

        setupTextWatchers();

        applyStatusBarPadding();

        //Get Converter from Intent
        if (getIntent() != null) {
            // Without the converter there is nothing to show, so the screen closes at once.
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
        titleView.setText(converter.getTitle());

        // The stored source id is one-based, so 1 labels the screen with apiNames[0].
        selectedApiIndex = appPreferences.getCurrencyId();
        apiNames = getResources().getStringArray(R.array.currency_apis);
        apiNameView.setText(apiNames[selectedApiIndex - 1]);

        //Get Units
        units = appPreferences.getUnits(converter.getType(), false);
        // At least two units are needed to form a pair; otherwise the user is told to enable
        // sub-converters and the screen closes.
        if (units.size() > 1) {
            if (getIntent() != null && getIntent().hasExtra("unitId")) {
                // An incoming unitId becomes the source, and the target is the first other unit in
                // list order. A 0 (the default for a missing extra) or no other unit ends the
                // screen with an error.
                fromUnitId = getIntent().getIntExtra("unitId", 0);
                toUnitId = -1;
                //Get second unit for to
                for (UnitItem unit : units) {
                    if (unit.getUnitId() != fromUnitId) {
                        toUnitId = unit.getUnitId();
                        toUnitView.setText(unit.getCode());
                        toUnitName = unit.getCode();
                        break;
                    }
                }
                if (fromUnitId == 0 || toUnitId == -1) {
                    Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    for (UnitItem unit : units) {
                        if (unit.getUnitId() == fromUnitId) {
                            fromUnitView.setText(unit.getCode());
                            fromUnitName = unit.getCode();
                        }
                    }
                    appPreferences.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
                }
            } else {
                // Otherwise the stored pair is restored by id. If either id matches no unit, that
                // label stays empty, and the first two units are used and saved instead.
                int[] unitIds = appPreferences.getConverterUnitIds(converter.getType());
                fromUnitId = unitIds[0];
                toUnitId = unitIds[1];
                for (UnitItem unit : units) {
                    if (unit.getUnitId() == fromUnitId) {
                        fromUnitView.setText(unit.getCode());
                        fromUnitName = unit.getCode();
                    } else if (unit.getUnitId() == toUnitId) {
                        toUnitView.setText(unit.getCode());
                        toUnitName = unit.getCode();
                    }
                }

                if (fromUnitView.getText().toString().isEmpty() || toUnitView.getText().toString().isEmpty()) {
                    fromUnitView.setText(units.get(0).getCode());
                    fromUnitId = units.get(0).getUnitId();
                    fromUnitName = units.get(0).getCode();
                    toUnitView.setText(units.get(1).getCode());
                    toUnitId = units.get(1).getUnitId();
                    toUnitName = units.get(1).getCode();
                    appPreferences.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.enable_sub_converters_message, converter.getTitle()), Toast.LENGTH_LONG).show();
            finish();
        }

        //Ad Code

        //Initialize Interstitial Ad's
        facebookInterstitialAd = new InterstitialAd(this, getString(R.string.ad_id_interstitial_fb));
        //Admob
        AdRequest adRequest = new AdRequest.Builder().build();
        // The Google interstitial loads once here; the callback stores the ad for
        // showInterstitialIfReady or clears it on failure.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                this, getString(R.string.ad_id_interstitial_am), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        admobInterstitialAd = null;
                        AppLogger.log("Ads Error " + loadAdError.toString());
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        admobInterstitialAd = interstitialAd;
                    }
                });

        // The Facebook interstitial is only requested when interstitials are enabled by a non-zero
        // interval.
        if (adConfig.getAdIntervalInterstitial() != 0) {
            loadInterstitialAd();
        }
        // First banner attempt; retries are chained from the failure listener.
        loadBannerAd(1);
    }

    @Override
    protected void onDestroy() {
        // Facebook ad objects are destroyed with the activity. facebookBannerView exists only when
        // the banner type was 2.
        if (facebookBannerView != null) {
            facebookBannerView.destroy();
        }
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Re-applies the status bar padding, which depends on multi-window mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        analyticsTracker.logEvent("Multi Window Mode", (isInMultiWindowMode) ? "Entered" : "Left", "Currency Converter");

        applyStatusBarPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs an event named after the converter's title each time the screen resumes.
        analyticsTracker.logEvent(converter.getTitle(), "", "");
    }
}
