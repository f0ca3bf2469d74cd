/*
 * Computes a fixed monthly loan payment from a loan amount, an annual interest rate and a tenure
 * in years or months, and shows the payment, total interest and total payment. onCreate reads the
 * converter from the intent, binds the views and wires every click to onClick. The convert button
 * runs hideKeyboard, then validateInputs, then calculateAndDisplay, which uses calculateEmi and
 * formatNumber. Text watchers regroup the loan amount and cap the rate as the user types. A tenure
 * unit picker dialog updates tenureUnit and tenureInMonths and rescales the entered tenure. The
 * static dialogOpen flag stops a second picker from opening, and the interstitial counter in
 * appPreferences decides when a back press shows an interstitial ad.
 */
package com.fendaria.unitconverter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.fendaria.unitconverter.model.Converter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.icu.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.ConsentManager;
import com.fendaria.unitconverter.utility.ExitAdHelper;
import com.fendaria.unitconverter.utility.NetworkChecker;

public class EmiCnvActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    ImageView navBackButton, shareButton, settingsButton;
    TextView titleView, loanEmiView, totalInterestView, totalPaymentView, tenureView,
            loanAmountLabel, interestRateLabel, totalLoanEmiLabel, totalInterestTitle, totalPaymentTitle;
    EditText loanAmountInput, interestRateInput, tenureInput;
    Button convertButton;
    CardView emiDetailsCard;
    RelativeLayout rootLayout, bannerAdLayout;
    LinearLayout fbBannerLayout;

    /**
     * Created in onCreate; every ad load and the interstitial shown on back are gated on its
     * canRequestAds.
     */
    private ConsentManager adConsent;
    Converter converter;
    private AnalyticsHelper analytics;
    /**
     * Used here for the remove-ads purchase check before any ad is loaded or shown, and for
     * isConverterEnabled after settings return.
     */
    ConverterDatabase purchaseManager;
    AppPreferences appPreferences;
    NetworkChecker networkChecker;

    /**
     * Filled by calculateAndDisplay. monthlyInterestRate is a fraction per month, so 12 percent a
     * year is 0.01, and tenureMonths is always in months, whichever unit was entered.
     */
    Double loanAmount = 0.0, monthlyInterestRate = 0.0, tenureMonths = 0.0, emi = 0.0, totalInterest = 0.0, totalPayment = 0.0;
    /**
     * True for the tenure unit "Month" (id 1), where the tenure is used as entered; false for
     * "Year" (id 0), where calculateAndDisplay multiplies the tenure by 12.
     */
    Boolean tenureInMonths = false;

    /**
     * Stays null until the load in onCreate succeeds; showInterstitialAd checks it before showing.
     */
    InterstitialAd interstitialAd;
    UnitAdapter unitAdapter;
    /**
     * Holds two entries, Year with id 0 and Month with id 1, and these ids are the values
     * tenureUnit and setTenureUnit use.
     */
    ArrayList<UnitItem> unitOptions = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this screen. It is set when a picker opens and
     * cleared on item pick, close, dismiss and onDestroy.
     */
    private static Boolean dialogOpen = false;
    /**
     * 0 for Year and 1 for Month; it starts at 0 to agree with tenureInMonths being false.
     */
    int tenureUnit = 0;

    /**
     * Last rate text accepted by restrictInterestRate; restored when a typed value goes above 100.
     */
    String lastValidInterest = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made translucent, so updateToolbarPadding has to push the toolbar
        // below it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emi_cnv);

        analytics = new AnalyticsHelper(this);
        purchaseManager = new ConverterDatabase(this);
        appPreferences = new AppPreferences(this);
        networkChecker = new NetworkChecker(this);

        // The ids given here must match the ids that setTenureUnit and adjustTenureValue test.
        unitOptions.add(new UnitItem(0, "Year", 1));
        unitOptions.add(new UnitItem(1, "Month", 1));

        // bindViews has to run first, because setupListeners and updateToolbarPadding dereference
        // the view fields it sets.
        bindViews();
        setupListeners();
        updateToolbarPadding();

        // The converter object is required. Without the extra the screen shows an error and
        // finishes.
        if(getIntent() != null) {
            if(getIntent().hasExtra("objConverter")) {
                converter = getIntent().getParcelableExtra("objConverter");
            }else {
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                finish();
            }
        }else {
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            finish();
        }

        titleView.setText(converter.getTitle());

        adConsent = ConsentManager.ConsentManagerFactory.create(this);
        if(adConsent.canRequestAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // On onAdLoaded the loaded object is kept in interstitialAd. On onAdFailedToLoad the field is cleared, and
            // showInterstitialAd then does nothing.
            InterstitialAd.load(this, appPreferences.getInterstitialAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    onInterstitialLoaded(ad);
                }

                // Only stores the loaded ad, so a later back press can show it.
                public void onInterstitialLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                    AppLogger.log("Ads Error " + loadAdError.toString());
                }
            });

            // An interval of 0 turns interstitials off, so the preload is skipped as well.
            if(appPreferences.getAdIntervalInterstitial() != 0) {
                loadInterstitialAd();
            }

            // Attempts are counted from 1, which loadBannerAd compares against the smart-size and
            // retry limits.
            loadBannerAd(1);
        }
    }

    /**
     * All five clickable views share onClick, which dispatches on the view id.
     */
    private void setupListeners() {
        navBackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        tenureView.setOnClickListener(this);

        // Regroups the loan amount as it is typed, so "1234567" becomes "12,34,567" under the
        // en-IN grouping of formatNumber.
        TextWatcher textWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    // The watcher is detached while setText runs; otherwise the new text would
                    // call back into afterTextChanged again without end.
                    loanAmountInput.removeTextChangedListener(this);

                    try {
                        // Commas are stripped first, because the field already holds grouped text
                        // from the previous edit. Text that does not parse is left as typed.
                        String formatted = formatNumber(Double.parseDouble(s.toString().replace(",", "")));
                        loanAmountInput.setText(formatted);
                        // setText puts the cursor at the start, so it is moved back to the end to
                        // keep typing natural.
                        loanAmountInput.setSelection(formatted.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    loanAmountInput.addTextChangedListener(this);
                }
            }
        };

        // Passes itself to restrictInterestRate, which needs the watcher so it can detach it
        // around its own setText.
        TextWatcher interestWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                restrictInterestRate(s.toString(), this);
            }
        };
        
        loanAmountInput.addTextChangedListener(textWatcher);
        interestRateInput.addTextChangedListener(interestWatcher);
    }

    /**
     * The top padding equals the status bar height, to sit below the translucent bar. From API 24,
     * where isInMultiWindowMode exists, the padding is zero while in multi-window mode. Called
     * from onCreate and onMultiWindowModeChanged.
     */
    private void updateToolbarPadding() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (toolbar != null) {
            if (sdkVersion >= Build.VERSION_CODES.N) {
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
     * Example: 100000 at 0.01 per month for 12 months gives (1.01)^12 ≈ 1.126825, so 100000 × 0.01
     * × 1.126825 / 0.126825 ≈ 8884.88. A rate of 0 would make the denominator 0, and
     * validateInputs rejects a zero rate before this is reached.
     */
    private Double calculateEmi(Double loanAmt, Double loanInterestMonthly, Double loanTenureMonthly) {
        AppLogger.logDebug("EMIConvert : Formula: $totalLoanAmount * $loanInterestMonthly * (1 + $loanInterestMonthly).pow($loanTenureMonthly) / ((1 + $loanInterestMonthly).pow($loanTenureMonthly) - 1)");

        // Formula: $totalLoanAmount * $loanInterestMonthly * (1 + $loanInterestMonthly).pow($loanTenureMonthly) / ((1 + $loanInterestMonthly).pow($loanTenureMonthly) - 1)
        return (loanAmt * loanInterestMonthly * (Math.pow(1 + loanInterestMonthly, loanTenureMonthly))) / (Math.pow(1 + loanInterestMonthly, loanTenureMonthly) - 1);
    }

    /**
     * Groups digits in the en-IN style, so 106620.0 becomes "1,06,620". If the formatter throws,
     * the plain Double.toString text is returned instead.
     */
    private String formatNumber(Double val) {
        String formattedVal = val.toString();

        try {
            formattedVal = NumberFormat.getInstance(new Locale("en", "IN")).format(val);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedVal;
    }

    /**
     * Static so any activity can use it. When nothing has focus, a new View supplies the
     * getWindowToken call.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * -1 means no unit matched in showUnitPicker, so the list keeps its default position.
     */
    private static void setListSelection(int selectedPos, ListView lv) {
        if(selectedPos != -1) {
            lv.setSelection(selectedPos);
        }
    }

    /**
     * Each pick counts toward the interstitial interval checked in showInterstitialAd. The item is
     * read from the filtered list, because position refers to what the adapter currently shows,
     * which may be a search result.
     */
    private void onUnitSelected(Dialog dialog, AdapterView adapterView, View view, int position, long id) {
        dialogOpen = false;

        appPreferences.setAdCountInterstitial(appPreferences.getAdCountInterstitial()+1);
        UnitItem picked = unitAdapter.getFilteredUnits().get(position);
        tenureView.setText(picked.getLabel());

        // Re-picking the current unit only closes the dialog, so the entered tenure is not
        // rescaled twice.
        if(picked.getUnitId() == tenureUnit)
            dialog.dismiss();
        else {
            // setTenureUnit must run before adjustTenureValue, which branches on the new unit. For
            // example, 24 months switched to Year becomes 2, and 3 years switched to Month becomes
            // 36.
            setTenureUnit(picked.getUnitId());
            adjustTenureValue();

            dialog.dismiss();
        }
    }

    /**
     * Dismissing also fires the dismiss listener, which clears the same flag again.
     */
    private static void onDialogCloseClicked(Dialog dialog, View view) {
        dialogOpen = false;
        dialog.dismiss();
    }

    private static void onDialogDismissed(DialogInterface dialog) {
        dialogOpen = false;
    }

    /**
     * Must run after setContentView in onCreate, since every lookup searches the inflated layout.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        navBackButton = findViewById(R.id.ivNavBack);
        shareButton = findViewById(R.id.ivShare);
        settingsButton = findViewById(R.id.ivSettings);

        titleView = findViewById(R.id.tvTitle);
        loanAmountInput = findViewById(R.id.edtLoanAmount);
        interestRateInput = findViewById(R.id.edtInterestRate);
        tenureInput = findViewById(R.id.edtLoanTenure);
        convertButton = findViewById(R.id.btnConvert);

        emiDetailsCard = findViewById(R.id.cvEmiDetails);
        loanEmiView = findViewById(R.id.tvLoanEmi);
        totalInterestView = findViewById(R.id.tvTotalInterest);
        totalPaymentView = findViewById(R.id.tvTotalPayment);
        tenureView = findViewById(R.id.tvTenure);
        loanAmountLabel = findViewById(R.id.tvLoanAmount);
        interestRateLabel = findViewById(R.id.tvInterestRate);
        totalLoanEmiLabel = findViewById(R.id.tvTotalLoanEmi);
        totalInterestTitle = findViewById(R.id.tvTotalInterestTitle);
        totalPaymentTitle = findViewById(R.id.tvTotalPaymentTitle);

        rootLayout = findViewById(R.id.layoutRootView);
        bannerAdLayout = findViewById(R.id.layoutBannerAdMob);
        fbBannerLayout = findViewById(R.id.layoutBannerFB);
    }

    /**
     * A separate preload handled by appPreferences. It is skipped when the remove-ads purchase is
     * valid or there is no network.
     */
    private void loadInterstitialAd() {
        if(!purchaseManager.isSkuValid("atoz.iap.remove_ads")
                && networkChecker.isNetworkConnected()) {
            appPreferences.preloadInterstitialAd();
        }
    }

    /**
     * All three inputs and all three result views must hold text. The result views get their text
     * from calculateAndDisplay, so sharing before a calculation shows the nothing-to-share toast.
     */
    private void shareResult() {
        if(!loanAmountInput.getText().toString().trim().isEmpty()
                && !interestRateInput.getText().toString().trim().isEmpty()
                && !tenureInput.getText().toString().trim().isEmpty()
                && !loanEmiView.getText().toString().trim().isEmpty()
                && !totalInterestView.getText().toString().trim().isEmpty()
                && !totalPaymentView.getText().toString().trim().isEmpty()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Each line pairs a label's current text with its value, and the tenure line also
            // names the chosen unit.
            shareIntent.putExtra(Intent.EXTRA_TEXT, converter.getTitle() + "\n" +
                    loanAmountLabel.getText().toString() + ": " + loanAmountInput.getText().toString() + "\n" +
                    interestRateLabel.getText().toString() + ": " + interestRateInput.getText().toString() + "\n" +
                    "Tenure (" + tenureView.getText().toString() + "): " + tenureInput.getText().toString() + "\n\n" +
                    totalLoanEmiLabel.getText().toString() + ": " + loanEmiView.getText().toString() + "\n" +
                    totalInterestTitle.getText().toString() + ": " + totalInterestView.getText().toString() + "\n" +
                    totalPaymentTitle.getText().toString() + ": " + totalPaymentView.getText().toString() + "\n\n" +
                    getString(R.string.converted_using_app_) +
                    "\nhttps://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
            
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
        }else {
            Toast.makeText(this, getString(R.string.nothing_to_share_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both banner areas are hidden when the remove-ads purchase is valid, when offline, or when
     * the banner type is not 1. Example: with a smart limit of 2 and a failure limit of 3,
     * attempts 1 and 2 use SMART_BANNER, attempt 3 uses BANNER, and nothing is retried after 3.
     */
    private void loadBannerAd(final int attempt) {
        if (purchaseManager.isSkuValid("atoz.iap.remove_ads")) {
            bannerAdLayout.setVisibility(View.GONE);
            fbBannerLayout.setVisibility(View.GONE);
        } else {
            if (networkChecker.isNetworkConnected()) {
                if (appPreferences.getBannerTypeCnv() == 1) {
                    // Shown before the load starts; the failure listener hides it again.
                    bannerAdLayout.setVisibility(View.VISIBLE);

                        AdView adView = new AdView(this);

                        // The first getAdCountBannerAMTrySmart attempts use size SMART_BANNER, and later
                        // ones use BANNER.
                        if (attempt <= appPreferences.getAdCountBannerAMTrySmart()) {
                            adView.setAdSize(AdSize.SMART_BANNER);
                        } else {
                            adView.setAdSize(AdSize.BANNER);
                        }

                        adView.setAdUnitId(appPreferences.getBannerAdUnitId());
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                // On failure the banner area is hidden until a retry is made.
                                // Retries continue while attempt is below getAdCountBannerAMTryFailure, so
                                // at most that many loads are tried.
                                bannerAdLayout.setVisibility(View.GONE);
                                // Retry with the next attempt until the retry limit is reached
                                if (attempt < appPreferences.getAdCountBannerAMTryFailure()) {
                                    loadBannerAd(attempt+1);
                                }
                            }
                        });
                        AppUtils.centerAdView(bannerAdLayout, adView);

                        AdRequest request = new AdRequest.Builder().build();
                        adView.loadAd(request);
                } else {
                    bannerAdLayout.setVisibility(View.GONE);
                    fbBannerLayout.setVisibility(View.GONE);
                }
            } else {
                bannerAdLayout.setVisibility(View.GONE);
                fbBannerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only when ads are not removed, the interval is nonzero, the counter has reached it,
     * the network is up and an ad is loaded. The counter is reset to 0 before showing, so with an
     * interval of 3 another three unit picks are needed before the next ad.
     */
    private void showInterstitialAd() {
        if(!purchaseManager.isSkuValid("atoz.iap.remove_ads") && appPreferences.getAdIntervalInterstitial() != 0
                && appPreferences.getAdCountInterstitial() >= appPreferences.getAdIntervalInterstitial()
                && networkChecker.isNetworkConnected()
                && interstitialAd != null) {
            appPreferences.setAdCountInterstitial(0);
            interstitialAd.show(this);
        }
    }

    /**
     * Assumes validateInputs has passed. The annual percentage is divided by 12 and by 100, so 9
     * becomes 0.0075, and a tenure entered in years is multiplied by 12.
     */
    void calculateAndDisplay() {
        loanAmount = Double.valueOf(loanAmountInput.getText().toString().replace(",", ""));
        monthlyInterestRate = Double.parseDouble(interestRateInput.getText().toString())/12/100;

        if(tenureInMonths)
            tenureMonths = Double.valueOf(tenureInput.getText().toString());
        else
            tenureMonths = Double.parseDouble(tenureInput.getText().toString())*12;

        // The payment is rounded to a whole number first, and both totals use the rounded value.
        // For 100000 at 12 percent over 12 months, the payment is 8885, the total payment 106620
        // and the total interest 6620.
        emi = (double) Math.round(calculateEmi(loanAmount, monthlyInterestRate, tenureMonths));
        totalPayment = emi*tenureMonths;
        totalInterest = totalPayment - loanAmount;

        loanEmiView.setText(formatNumber(emi));
        totalInterestView.setText(formatNumber(totalInterest));
        totalPaymentView.setText(formatNumber(totalPayment));

        loanEmiView.setTypeface(null, Typeface.BOLD);
        totalInterestView.setTypeface(null, Typeface.BOLD);
        totalPaymentView.setTypeface(null, Typeface.BOLD);

        // The details card is made visible only once all three results have been set.
        emiDetailsCard.setVisibility(View.VISIBLE);
    }

    /**
     * Called after tenureUnit already holds the new unit. Switching to Year uses integer division,
     * so 18 months becomes 1 year, and empty text is left alone.
     */
    void adjustTenureValue() {
        if(!tenureInput.getText().toString().isEmpty()) {
            int tenure = Integer.parseInt(tenureInput.getText().toString());

            if (tenureUnit == 0) {
                tenure = Integer.parseInt(tenureInput.getText().toString()) / 12;
            } else if (tenureUnit == 1) {
                tenure = Integer.parseInt(tenureInput.getText().toString()) * 12;
            }

            tenureInput.setText(tenure + "");
            tenureInput.setSelection(tenureInput.getText().toString().length());
        }
    }

    /**
     * The length filter allows up to 3 digits for years and 4 for months. Ids other than 0 and 1
     * leave all state unchanged.
     */
    void setTenureUnit(int unitId) {
        if(unitId == 0) {
            tenureUnit = 0;
            tenureInMonths = false;
            tenureInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }else if(unitId == 1) {
            tenureUnit = 1;
            tenureInMonths = true;
            tenureInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }
    }
    
    /**
     * Keeps the rate in the range up to 100. Values below 100, and a lone point still being typed,
     * are accepted as typed. Exactly 100 keeps only its integer part, so "100.0" becomes "100".
     * Larger values revert to lastValidInterest, and empty text clears it. The watcher is detached
     * around setText so the edit does not call back into this method.
     */
    void restrictInterestRate(String s, final TextWatcher textWatcher) {
        interestRateInput.removeTextChangedListener(textWatcher);

        // The lone point is tested before parseDouble, since parsing "." on its own would throw.
        // For example, "12.5" is accepted and stored.
        if(!s.isEmpty() && (s.equals(".") || Double.parseDouble(s) < 100)) {
            lastValidInterest = s;
            interestRateInput.setText(s);
            interestRateInput.setSelection(s.length());
        }else if(!s.isEmpty() && Double.parseDouble(s) == 100) {
            if(s.contains(".")) {
                // For example, "100.00" is cut to "100".
                s = s.split("\\.")[0];
                lastValidInterest = s;
                interestRateInput.setText(s);
                interestRateInput.setSelection(s.length());
            }else {
                lastValidInterest = s;
                interestRateInput.setText(s);
                interestRateInput.setSelection(s.length());
            }
        }else if(!s.isEmpty()) {
            // For example, typing "150" after "15" puts "15" back.
            interestRateInput.setText(lastValidInterest);
            interestRateInput.setSelection(interestRateInput.getText().length());
        }else {
            lastValidInterest = "";
            interestRateInput.setText("");
        }

        interestRateInput.addTextChangedListener(textWatcher);
    }

    /**
     * Opens at most one picker at a time and marks the unit whose id matches unitId as selected.
     */
    void showUnitPicker(int unitId) {
        if(!dialogOpen) {
            dialogOpen = true;

            final Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
            dialog.setContentView(R.layout.layout_dialog_list_with_search);

            EditText etSearch = dialog.findViewById(R.id.edtSearch);
            final ListView lvItems = dialog.findViewById(R.id.lvItems);
            ImageView ivClose = dialog.findViewById(R.id.ivClose);

            if (converter.getType() != 7)
                etSearch.setHint(R.string.search_unit_hint);
            else
                etSearch.setHint(R.string.search_number_system_hint);

            int scrollTo = -1;

            // Exactly the entries whose id matches are selected; all others are cleared, so an
            // earlier selection does not carry over.
            if (unitOptions.size() > 0) {
                for (int i = 0; i < unitOptions.size(); i++) {
                    if (unitOptions.get(i).getUnitId() == unitId) {
                        unitOptions.get(i).setSelected(true);
                        scrollTo = i;
                    } else {
                        unitOptions.get(i).setSelected(false);
                    }
                }
            }

            final int selectedPos = scrollTo;
            // Scroll to the selected unit once the list has been laid out
            lvItems.post(() -> setListSelection(selectedPos, lvItems)
           );

            // The adapter is built over the full list; the search watcher filters it or rebuilds
            // it.
            if (unitOptions.size() > 0) {
                unitAdapter = new UnitAdapter(this, unitOptions, converter.getType());
                lvItems.setAdapter(unitAdapter);
            }

            etSearch.addTextChangedListener(new TextWatcher() {

                // Clearing the search builds a fresh adapter over the full list rather than
                // filtering with an empty query.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.length() > 0) {
                        if(unitAdapter != null)
                            unitAdapter.getFilter().filter(s);
                    } else {
                        unitAdapter = new UnitAdapter(EmiCnvActivity.this, unitOptions, converter.getType());
                        lvItems.setAdapter(unitAdapter);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                public void afterTextChanged(Editable s) { }
            });

            lvItems.setOnItemClickListener((adapterView, view, position, id) -> {
                onUnitSelected(dialog, adapterView, view, position, id);
            });

            ivClose.setOnClickListener(view -> {
                onDialogCloseClicked(dialog, view);
            });

            // A touch outside does not close the dialog, but back does, and that goes through the
            // dismiss listener that clears dialogOpen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            dialog.setOnDismissListener(dialogInterface -> {
                onDialogDismissed(dialogInterface);
            });

            dialog.show();
        }
    }

    /**
     * Fields are checked in order: amount, then rate, then tenure. Each must be non-empty and
     * nonzero (a rate of a lone point counts as empty), and only the first failing field shows its
     * message. The loan amount has its commas stripped before parsing.
     */
    Boolean validateInputs() {
        boolean isValid = false;

        // Example: "12,34,567" is checked as 1234567, and "0" fails with the loan amount message.
        if(loanAmountInput.getText().toString().isEmpty() || Integer.parseInt(!loanAmountInput.getText().toString().isEmpty() ? loanAmountInput.getText().toString().replace(",", "") : "0") == 0) {
            Toast.makeText(this, R.string.loan_amount_error_message, Toast.LENGTH_SHORT).show();
        }else if(interestRateInput.getText().toString().replace(".", "").isEmpty() || Double.parseDouble(!interestRateInput.getText().toString().isEmpty() ? interestRateInput.getText().toString().replace(",", "") : "0.0") == 0) {
            Toast.makeText(this, R.string.interest_rate_error_message, Toast.LENGTH_SHORT).show();
        }else if(tenureInput.getText().toString().isEmpty() || Integer.parseInt(!tenureInput.getText().toString().isEmpty() ? tenureInput.getText().toString().replace(",", "") : "0") == 0) {
            Toast.makeText(this, R.string.loan_tenure_error_message, Toast.LENGTH_SHORT).show();
        }else
            isValid = true;

        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the settings request started from onClick. The screen is rebuilt if the
        // converter is still enabled, and closed otherwise.
        if(requestCode == 101) {
            if (purchaseManager.isConverterEnabled(converter.getType()))
                recreate();
            else
                finish();
        }
    }

    /**
     * Once the back-press count reaches the limit with exit ads enabled, the exit ad replaces the
     * normal back action and super is not called. Otherwise an interstitial may show before the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        if (appPreferences.isExitAdEnabled() && appPreferences.getBackPressCount() >= appPreferences.getBackPressLimit()) {
            ExitAdHelper.showExitAd(this);
        } else {
            if (adConsent.canRequestAds()) {
                showInterstitialAd();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNavBack:
                onBackPressed();
                break;
            case R.id.tvTenure:
                AppUtils.playClickEffect(this, v);
                showUnitPicker(tenureUnit);
                break;
            case R.id.btnConvert:
                hideKeyboard(this);
                // Invalid input stops here, so calculateAndDisplay never sees empty or zero
                // fields.
                if(!validateInputs()) return;
                calculateAndDisplay();
                break;
            case R.id.ivShare:
                AppUtils.playClickEffect(this, v);
                analytics.logEvent("share", "content_type", "Share Converter");
                shareResult();
                break;
            case R.id.ivSettings:
                // Request code 101 is the one onActivityResult checks.
                startActivityForResult(new Intent(this, SettingsActivity.class), 101);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        analytics.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "EMI Converter");

        updateToolbarPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the converter title on every resume, not just the first.
        analytics.logEvent(converter.getTitle(), "", "");
    }

    @Override
    protected void onDestroy() {
        // A picker still open goes with the screen, and its dismiss listener does not run
        dialogOpen = false;
        super.onDestroy();
    }
}
