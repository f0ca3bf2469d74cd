/*
 * Runs one converter screen with two value fields that convert into each other as the user types.
 * The Converter comes from the launching intent, and its units and saved unit ids come from
 * ConverterDatabase. Each text watcher detaches the opposite watcher while writing into the other
 * field, so a change flows one way and does not bounce back. Type 7 checks every typed character
 * against the chosen base and calls convertNumberSystem; other types go through
 * updateConvertedValue and convertValue. Unit picks and swaps all pass through changeUnit, and ads
 * are gated by a SKU check, network state and AppPreferences counters.
 */
package com.fendaria.unitconverter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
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
import com.fendaria.unitconverter.utility.UnitConverter;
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

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Implements View.OnClickListener so a single onClick, switching on view id, serves the header
 * icons, both unit labels and the swap button that setupListeners registers.
 */
public class CommonCnvActivity extends AppCompatActivity implements View.OnClickListener
{
    Toolbar toolbar;
    /**
     * Per-converter store used for the unit list, the saved from/to unit ids, the accuracy id, the
     * enabled check after settings and SKU validity; it is created in onCreate before any of these
     * are read.
     */
    ConverterDatabase prefs;
    /**
     * Holds the ad configuration (banner flag and type, interstitial type, interval and counter,
     * retry limits) and the rate-prompt counter and interval read in onBackPressed.
     */
    AppPreferences preferences;
    NetworkChecker networkChecker;

    ImageView navBackButton, shareButton, settingsButton;
    TextView titleView;
    CardView fromUnitCard, toUnitCard;
    EditText fromValueInput;
    TextView fromUnitLabel;
    EditText toValueInput;
    TextView toUnitLabel;
    FloatingActionButton swapButton;
    TextView precisionMessageView;

    RelativeLayout rootLayout;
    RelativeLayout adMobBannerLayout;
    LinearLayout fbBannerLayout;
    AdView fbBannerView;
    com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;
    private InterstitialAd fbInterstitial;

    /**
     * Both watchers are kept in fields because the code removes and re-adds them by reference
     * around every programmatic setText; a new instance could not be detached that way.
     */
    TextWatcher fromValueWatcher;
    TextWatcher toValueWatcher;

    UnitAdapter unitAdapter;
    /**
     * Replaced in onCreate by prefs.getUnits; the picker dialog flips the selected flag on these
     * same UnitItem objects each time it opens.
     */
    ArrayList<UnitItem> units = new ArrayList<UnitItem>();
    /**
     * Filled in onCreate with ids 1..n in resource order, so a list position p holds accuracy id p
     * + 1, which showAccuracyDialog relies on when saving a pick.
     */
    ArrayList<UnitItem> accuracyLevels = new ArrayList<UnitItem>();
    /**
     * Resource order matters: entries 0 to 3 are compared with the trimmed unit labels, and any
     * label matching none of them takes the hexadecimal branch in the watchers and changeUnit.
     */
    String[] numberSystems;
    Converter converter;
    /**
     * Last toast shown by showToast, kept so it can be cancelled before the next one.
     */
    Toast toast;
    /**
     * Unit ids, not list positions; these defaults are overwritten in onCreate from the intent or
     * from the saved pair, and changeUnit interchanges them rather than letting both sides hold
     * the same id.
     */
    private int fromUnitId = 1;
    private int toUnitId = 2;
    private AnalyticsHelper analytics;

    /**
     * Must run before setupListeners and everything else in onCreate, since later methods use
     * these fields without null checks.
     */
    private void bindViews()
    {
        toolbar = findViewById(R.id.toolbar);
        navBackButton = findViewById(R.id.ivNavBack);
        shareButton = findViewById(R.id.ivShare);
        settingsButton = findViewById(R.id.ivSettings);

        titleView = findViewById(R.id.tvTitle);

        fromUnitCard = findViewById(R.id.cvFromUnit);
        toUnitCard = findViewById(R.id.cvToUnit);

        fromValueInput = findViewById(R.id.edtFromValue);
        fromUnitLabel = findViewById(R.id.tvFromUnit);
        toValueInput = findViewById(R.id.edtToValue);
        toUnitLabel = findViewById(R.id.tvToUnit);
        swapButton = findViewById(R.id.fabSwap);

        precisionMessageView = findViewById(R.id.tvDecimalPrecisionMsg);

        rootLayout = findViewById(R.id.layoutRootView);

        adMobBannerLayout = findViewById(R.id.layoutBannerAdMob);
        fbBannerLayout = findViewById(R.id.layoutBannerFB);
    }

    private void showTutorial()
    {
        try
        {
            // singleUse ties the showcase to the "swap" key so the library shows it once for that
            // key; the 1000 ms delay lets the layout settle before the swap button is highlighted.
            new MaterialShowcaseView.Builder(this)
                    .setTarget(swapButton)
                    .setDismissText(getString(R.string.got_it_))
                    .setContentText(getString(R.string.swap_unit_message))
                    .setDelay(1000)
                    .singleUse("swap")
                    .setMaskColour(Color.parseColor(getString(R.string.showcase_mask_color)))
                    .show();

            // Logged right after show() returns; if the builder or show throws, the catch below
            // skips this event and only logs the message.
            analytics.logEvent("tutorial_begin", "content", converter.getTitle());
        }
        catch (Exception e)
        {
            AppLogger.log("Error in showing material showcase: " + e.getMessage());
        }
    }

    private void showToast(String message)
    {
        // Cancelling the previous toast means several invalid keystrokes in a row replace one
        // message instead of queueing a toast per key.
        if (toast != null)
        {
            toast.cancel();
        }

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void setupListeners()
    {
        navBackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        fromUnitLabel.setOnClickListener(this);
        toUnitLabel.setOnClickListener(this);
        swapButton.setOnClickListener(this);

        // Drives the from-to-to direction: for type 7 it validates the newest character and writes
        // the base conversion into the to field, for other types it hands the text to
        // updateConvertedValue with isFromValueUpdate true.
        fromValueWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // 7 is the number system converter
                    if (converter.getType() == 7)
                    {
                        // An empty from field skips validation and falls to the else branch, which
                        // blanks the to field so the pair never shows a stale result.
                        if (!fromValueInput.getText().toString().equals("") && fromValueInput.getText().toString().length() > 0)
                        {
                            // Only the last character of s is tested as the newly typed one.
                            // Example with the first base selected: typing "101" ends in '1', so
                            // the to field is recomputed; typing "1012" ends in '2', so the else
                            // branch strips it and leaves "101".
                            String newCharacter = s.subSequence(s.length() - 1, s.length()).toString();

                            // The label text is the only record of which base is active, so it is
                            // trimmed and compared with the resource names rather than with
                            // fromUnitId.
                            if (fromUnitLabel.getText().toString().trim().equals(numberSystems[0]))
                            {
                                //Binary
                                String validCharacters = "01";
                                if (validCharacters.contains(newCharacter))
                                {
                                    // Without detaching toValueWatcher, this setText would fire
                                    // it, it would convert back into the from field, and the two
                                    // watchers would keep rewriting each other.
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    // Argument order is source base, target base, then the text
                                    // being converted, so the from label comes first in this
                                    // direction.
                                    toValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim(), s.toString()));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                }
                                else
                                {
                                    // This watcher removes itself before rewriting its own field
                                    // so the shortened text is not validated again inside this
                                    // same callback.
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(fromValueInput.getText().toString().replace(newCharacter, ""));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                    // setText leaves the cursor at the start of the field; moving
                                    // the selection to the end lets the user keep typing after the
                                    // surviving characters.
                                    Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else if (fromUnitLabel.getText().toString().trim().equals(numberSystems[1]))
                            {
                                //Octal
                                String validCharacters = "01234567";
                                if (validCharacters.contains(newCharacter))
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim(), s.toString()));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                }
                                else
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(fromValueInput.getText().toString().replace(newCharacter, ""));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                    Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else if (fromUnitLabel.getText().toString().trim().equals(numberSystems[2]))
                            {
                                //Decimal
                                String validCharacters = "0123456789";
                                if (validCharacters.contains(newCharacter))
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim(), s.toString()));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                }
                                else
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(fromValueInput.getText().toString().replace(newCharacter, ""));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                    Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else if (fromUnitLabel.getText().toString().trim().equals(numberSystems[3]))
                            {
                                //Duodecimal
                                String validCharacters = "0123456789abAB";
                                if (validCharacters.contains(newCharacter))
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim(), s.toString()));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                }
                                else
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(fromValueInput.getText().toString().replace(newCharacter, ""));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                    Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else
                            {
                                //Hexadecimal
                                String validCharacters = "0123456789abcdefABCDEF";
                                if (validCharacters.contains(newCharacter))
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim(), s.toString()));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                }
                                else
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(fromValueInput.getText().toString().replace(newCharacter, ""));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                    Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                        }
                        else
                        {
                            // Clearing through a detached watcher keeps the emptied to field from
                            // triggering the reverse path.
                            toValueInput.removeTextChangedListener(toValueWatcher);
                            toValueInput.setText("");
                            toValueInput.addTextChangedListener(toValueWatcher);
                        }
                    }
                    else
                    {
                        // Non-number-system converters pass the full text; updateConvertedValue
                        // handles partial entries such as "-" or "." itself.
                        updateConvertedValue(true, s.toString());
                    }
                }
                catch (Exception e)
                {
                    // Any exception here is only logged, so the fields keep whatever text they had
                    // at that moment.
                    AppLogger.log("Error: " + e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

        // Mirror of fromValueWatcher for edits in the to field: it validates against the to label
        // and writes the result into the from field, or calls updateConvertedValue with
        // isFromValueUpdate false.
        toValueWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    if (converter.getType() == 7)
                    {
                        if (!toValueInput.getText().toString().equals("") && toValueInput.getText().toString().length() > 0)
                        {
                            String newCharacter = s.subSequence(s.length() - 1, s.length()).toString();

                            if (toUnitLabel.getText().toString().trim().equals(numberSystems[0]))
                            {
                                //Binary
                                String validCharacters = "01";
                                if (validCharacters.contains(newCharacter))
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    // In this direction the to label is the source base, so the
                                    // label arguments are reversed compared with fromValueWatcher.
                                    fromValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, toUnitLabel.getText().toString().trim(), fromUnitLabel.getText().toString().trim(), s.toString()));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                }
                                else
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(toValueInput.getText().toString().replace(newCharacter, ""));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                    Selection.setSelection(toValueInput.getText(), toValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else if (toUnitLabel.getText().toString().trim().equals(numberSystems[1]))
                            {
                                //Octal
                                String validCharacters = "01234567";
                                if (validCharacters.contains(newCharacter))
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, toUnitLabel.getText().toString().trim(), fromUnitLabel.getText().toString().trim(), s.toString()));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                }
                                else
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(toValueInput.getText().toString().replace(newCharacter, ""));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                    Selection.setSelection(toValueInput.getText(), toValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else if (toUnitLabel.getText().toString().trim().equals(numberSystems[2]))
                            {
                                //Decimal
                                String validCharacters = "0123456789";
                                if (validCharacters.contains(newCharacter))
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, toUnitLabel.getText().toString().trim(), fromUnitLabel.getText().toString().trim(), s.toString()));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                }
                                else
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(toValueInput.getText().toString().replace(newCharacter, ""));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                    Selection.setSelection(toValueInput.getText(), toValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else if (toUnitLabel.getText().toString().trim().equals(numberSystems[3]))
                            {
                                //Duodecimal
                                String validCharacters = "0123456789abAB";
                                if (validCharacters.contains(newCharacter))
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, toUnitLabel.getText().toString().trim(), fromUnitLabel.getText().toString().trim(), s.toString()));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                }
                                else
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(toValueInput.getText().toString().replace(newCharacter, ""));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                    Selection.setSelection(toValueInput.getText(), toValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                            else
                            {
                                //Hexadecimal
                                String validCharacters = "0123456789abcdefABCDEF";
                                if (validCharacters.contains(newCharacter))
                                {
                                    fromValueInput.removeTextChangedListener(fromValueWatcher);
                                    fromValueInput.setText(UnitConverter.convertNumberSystem(CommonCnvActivity.this, toUnitLabel.getText().toString().trim(), fromUnitLabel.getText().toString().trim(), s.toString()));
                                    fromValueInput.addTextChangedListener(fromValueWatcher);
                                }
                                else
                                {
                                    toValueInput.removeTextChangedListener(toValueWatcher);
                                    toValueInput.setText(toValueInput.getText().toString().replace(newCharacter, ""));
                                    toValueInput.addTextChangedListener(toValueWatcher);
                                    Selection.setSelection(toValueInput.getText(), toValueInput.length());
                                    showToast(getString(R.string.invalid_char_error));
                                }
                            }
                        }
                        else
                        {
                            // An empty to field blanks the from field, with fromValueWatcher
                            // detached so it does not react to that change.
                            fromValueInput.removeTextChangedListener(fromValueWatcher);
                            fromValueInput.setText("");
                            fromValueInput.addTextChangedListener(fromValueWatcher);
                        }
                    }
                    else
                    {
                        updateConvertedValue(false, s.toString());
                    }
                }
                catch (Exception e)
                {
                    AppLogger.log("Error: " + e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

        // Attached only after both watchers exist, because each body removes and re-adds the other
        // field's watcher.
        fromValueInput.addTextChangedListener(fromValueWatcher);
        toValueInput.addTextChangedListener(toValueWatcher);
    }

    /**
     * Builds a plain-text share of the current pair of values; both fields must be non-blank after
     * trimming, otherwise only a long toast is shown.
     */
    private void shareConversion()
    {
        if (!fromValueInput.getText().toString().trim().isEmpty() && !toValueInput.getText().toString().trim().isEmpty())
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Number-system shares wrap the base names in parentheses after each value, and they
            // never carry the precision line.
            if (converter.getType() == 7)
            {
                shareIntent.putExtra(Intent.EXTRA_TEXT
                        , converter.getTitle() + "\n" + fromValueInput.getText().toString().trim() + " " + "("
                                + fromUnitLabel.getText().toString().trim() + ") = "
                                + toValueInput.getText().toString().trim() + " "
                                + "(" + toUnitLabel.getText().toString().trim() + ")\n\n"
                                + getString(R.string.converted_using_app_) + "\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            }
            else
            {
                // Accuracy id 1 adds no precision line; any other id n uses n - 1 both as the
                // plural quantity and the format argument, so id 3 yields the two-decimal form.
                int accuracyId = prefs.getAccuracyId();
                String decimalPrecisionMsg = "";
                if(accuracyId != 1)
                {
                    decimalPrecisionMsg = "\n" + getResources().getQuantityString(R.plurals.decimal_precision_message, (accuracyId-1), (accuracyId - 1));
                }

                shareIntent.putExtra(Intent.EXTRA_TEXT
                        , converter.getTitle() + "\n" + fromValueInput.getText().toString().trim() + " "
                                + fromUnitLabel.getText().toString().trim() + " = "
                                + toValueInput.getText().toString().trim() + " "
                                + toUnitLabel.getText().toString().trim() + decimalPrecisionMsg + "\n\n"
                                + getString(R.string.converted_using_app_) + "\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            }

            // A chooser titled with the app name lets the user pick the target app; the text ends
            // with a store link built from this app's package name.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
        }
        else
        {
            Toast.makeText(this, getString(R.string.nothing_to_share_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads one banner per call, choosing the ad network by getBannerTypeCnv: 1 builds a Google
     * Mobile Ads view, 2 builds a com.facebook.ads view, and any other value, a disabled banner
     * flag, no network or a valid SKU hides both layouts. attempt counts retries of the Google
     * Mobile Ads path and starts at 1 from onCreate.
     */
    private void loadBannerAd(final int attempt)
    {
        // When isSkuValid returns true for this SKU, both banner containers are hidden and nothing
        // is requested.
        if (!prefs.isSkuValid("atoz.iap.remove_ads"))
        {
            if (networkChecker.isNetworkConnected())
            {
                if (preferences.getBannerAdCnv() == 1)
                {
                    if (preferences.getBannerTypeCnv() == 1)
                    {
                        // The container is shown before the request completes and is hidden again
                        // by onAdFailedToLoad.
                        adMobBannerLayout.setVisibility(View.VISIBLE);
                        com.google.android.gms.ads.AdView adMobBannerView = new com.google.android.gms.ads.AdView(this);
                        // Smart sizing is used for the first attempts and a fixed banner after
                        // that. With a smart-try limit of 2, attempts 1 and 2 are smart and
                        // attempt 3 is a plain BANNER.
                        if (attempt <= preferences.getAdCountBannerAMTrySmart())
                        {
                            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        }
                        else
                        {
                            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        }
                        adMobBannerView.setAdUnitId(getString(R.string.ad_id_banner_am_cnv));
                        adMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener()
                        {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError)
                            {
                                super.onAdFailedToLoad(loadAdError);
                                adMobBannerLayout.setVisibility(View.GONE);
                                // Each failure retries with attempt + 1 while attempt is below the
                                // failure limit. With a limit of 3, attempts 1 and 2 retry, and a
                                // failure on attempt 3 stops with the container hidden.
                                if (attempt < preferences.getAdCountBannerAMTryFailure())
                                {
                                    loadBannerAd(attempt + 1);
                                }
                            }
                        });
                        //Adjusting AdView to center
                        AppUtils.centerAdView(adMobBannerLayout, adMobBannerView);
                        // A new AdView is built on every attempt, so a retry places a fresh view
                        // through centerAdView rather than reloading the failed one.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobBannerView.loadAd(adRequest);
                    }
                    else if (preferences.getBannerTypeCnv() == 2)
                    {
                        // Kept in a field, unlike the other banner, so onDestroy can release it.
                        fbBannerView = new AdView(this, getString(R.string.ad_id_banner_fb_cnv), AdSize.BANNER_HEIGHT_50);

                        // The view is added before loading, but the container's visibility is only
                        // switched by the listener: visible on load, gone on error.
                        fbBannerLayout.addView(fbBannerView);

                        AdListener fbBannerListener = new AdListener()
                        {
                            @Override
                            public void onError(Ad ad, AdError adError)
                            {
                                fbBannerLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad)
                            {
                                fbBannerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdClicked(Ad ad)
                            {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad)
                            {
                            }
                        };

                        // The listener is attached through the load config builder, which is how
                        // this ad object receives its callbacks.
                        fbBannerView.loadAd(fbBannerView.buildLoadAdConfig().withAdListener(fbBannerListener).build());
                    }
                    else
                    {
                        adMobBannerLayout.setVisibility(View.GONE);
                        fbBannerLayout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    adMobBannerLayout.setVisibility(View.GONE);
                    fbBannerLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                adMobBannerLayout.setVisibility(View.GONE);
                fbBannerLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            adMobBannerLayout.setVisibility(View.GONE);
            fbBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only interstitial type 2 is loaded here; the type-1 interstitial is requested in onCreate
     * for every launch, independent of this method's SKU and network checks.
     */
    private void loadInterstitialAd()
    {
        if (!prefs.isSkuValid("atoz.iap.remove_ads"))
        {
            if (networkChecker.isNetworkConnected())
            {
                if (preferences.getInterstitialType() == 1)
                {
                    //nothing to do
                }
                else if (preferences.getInterstitialType() == 2)
                {
                    // fbInterstitial is constructed in onCreate before this method is called, so
                    // it is not null here.
                    fbInterstitial.loadAd();
                }
            }
        }
    }

    /**
     * Shows an interstitial once enough unit picks have been counted. The picker increments the
     * counter on each pick; with an interval of 3, the third pick makes the next back press show
     * an ad, and the counter goes back to 0. An interval of 0 disables the check entirely.
     */
    private void showInterstitialAd()
    {
        if (!prefs.isSkuValid("atoz.iap.remove_ads"))
        {
            if (preferences.getAdIntervalInterstitial() != 0)
            {
                if (preferences.getAdCountInterstitial() >= preferences.getAdIntervalInterstitial())
                {
                    if (networkChecker.isNetworkConnected())
                    {
                        if (preferences.getInterstitialType() == 1)
                        {
                            // The AdMob interstitial stays null until its load callback fires; if
                            // no ad is ready, the counter is not reset, so the next eligible call
                            // tries again.
                            if (adMobInterstitial != null)
                            {
                                preferences.setAdCountInterstitial(0);
                                adMobInterstitial.show(this);
                            }
                        }
                        else if (preferences.getInterstitialType() == 2)
                        {
                            // For type 2 the ad must report loaded, which needs loadInterstitialAd
                            // to have run and finished.
                            if (fbInterstitial.isAdLoaded())
                            {
                                preferences.setAdCountInterstitial(0);
                                fbInterstitial.show();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the clicked view's id; each id case matches a view registered in
        // setupListeners.
        switch (view.getId())
        {
            case R.id.ivNavBack:
                onBackPressed();
                break;

            case R.id.ivShare:
                // The keyboard is hidden first so the chooser, the dialogs and the swap animation
                // are not covered by it.
                AppUtils.hideKeyboard(this, view);
                analytics.logEvent("share", "content_type", "Share Converter");
                shareConversion();
                break;

            case R.id.ivSettings:
                Intent intent = new Intent(this, SettingsActivity.class);
                // Request code 101 is the one onActivityResult checks to refresh the screen after
                // settings.
                startActivityForResult(intent, 101);
                break;

            case R.id.tvFromUnit:
                AppUtils.hideKeyboard(this, view);
                // The current id is passed so the picker can mark and scroll to the unit already
                // on that side.
                showUnitPickerDialog(fromUnitId, true);
                break;

            case R.id.tvToUnit:
                AppUtils.hideKeyboard(this, view);
                showUnitPickerDialog(toUnitId, false);
                break;

            case R.id.fabSwap:
                AppUtils.hideKeyboard(this, view);
                animateSwap();
                break;
        }
    }

    /**
     * clickedOnFromUnit picks the side, unitId is the picked unit and unit is the name shown.
     * needToSwap only changes the analytics label.
     */
    private void changeUnit(final boolean needToSwap, final boolean clickedOnFromUnit, int unitId, String unit)
    {
        try
        {
            // Changes one side's unit and recomputes a value. Example: from holds id 1 and to
            // holds id 2; picking id 2 for the from side first moves id 1 and its label to the to
            // side, then sets from to id 2, so the two sides trade units instead of sharing one.
            if (clickedOnFromUnit)
            {
                if (toUnitId == unitId)
                {
                    //interchange unit
                    toUnitId = fromUnitId;
                    toUnitLabel.setText(fromUnitLabel.getText().toString().trim());
                }

                fromUnitId = unitId;
                fromUnitLabel.setText(unit);

                // A lone "-" cannot be parsed, so both fields are cleared with their watchers
                // still attached and the method returns before the analytics event.
                if (fromValueInput.getText().toString().equals("-") || toValueInput.getText().toString().equals("-"))
                {
                    toValueInput.setText("");
                    fromValueInput.setText("");
                    return;
                }
                else
                {
                    // Bases whose digits are all numerals get a numeric keyboard, while the last
                    // two branches need letters (a–b and a–f), so they switch to a text keyboard.
                    if (converter.getType() == 7)
                    {
                        //Special case for Number System Converter
                        if (fromUnitLabel.getText().toString().trim().equals(numberSystems[0]))
                        {
                            //Binary
                            fromValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        else if (fromUnitLabel.getText().toString().trim().equals(numberSystems[1]))
                        {
                            //Octal
                            fromValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        else if (fromUnitLabel.getText().toString().trim().equals(numberSystems[2]))
                        {
                            //Decimal
                            fromValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        else if (fromUnitLabel.getText().toString().trim().equals(numberSystems[3]))
                        {
                            //Duodecimal
                            fromValueInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        else
                        {
                            //Hexadecimal
                            fromValueInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        // After the from base changes, the from text is rebuilt from the to
                        // field's value, so the side whose unit changed is the one recalculated.
                        if (!toValueInput.getText().toString().equals("") && toValueInput.getText().toString().length() > 0)
                        {
                            fromValueInput.removeTextChangedListener(fromValueWatcher);
                            fromValueInput.setText(UnitConverter.convertNumberSystem(this, toUnitLabel.getText().toString().trim(), fromUnitLabel.getText().toString().trim(), toValueInput.getText().toString()));
                            fromValueInput.addTextChangedListener(fromValueWatcher);

                            Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                        }
                    }
                    else
                    {
                        // setRawInputType only changes the keyboard type requested, keeping a
                        // numeric keyboard with a decimal point on both fields after they may have
                        // been set to text for number systems.
                        final int decimalInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                        fromValueInput.setRawInputType(decimalInputType);
                        toValueInput.setRawInputType(decimalInputType);

                        // Focus decides which value counts as the user's input: the focused field
                        // is kept and the other one is recomputed into the new units.
                        if (toValueInput.hasFocus())
                        {
                            if (!toValueInput.getText().toString().equals("") && toValueInput.getText().toString().length() > 0)
                            {
                                fromValueInput.removeTextChangedListener(fromValueWatcher);
                                // Double.valueOf throws NumberFormatException on text such as "."
                                // or "-."; that exception is handled by the catch at the end of
                                // this method.
                                fromValueInput.setText(convertValue(converter.getType(),
                                        Double.valueOf(toValueInput.getText().toString()),
                                        toUnitLabel.getText().toString().trim(),
                                        fromUnitLabel.getText().toString().trim()));
                                fromValueInput.addTextChangedListener(fromValueWatcher);

                                Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                            }
                        }
                        else
                        {
                            if (!fromValueInput.getText().toString().equals("") && fromValueInput.getText().toString().length() > 0)
                            {
                                toValueInput.removeTextChangedListener(toValueWatcher);
                                toValueInput.setText(convertValue(converter.getType(),
                                        Double.valueOf(fromValueInput.getText().toString()),
                                        fromUnitLabel.getText().toString().trim(),
                                        toUnitLabel.getText().toString().trim()));
                                toValueInput.addTextChangedListener(toValueWatcher);

                                Selection.setSelection(toValueInput.getText(), toValueInput.length());
                            }
                        }
                    }
                }
            }
            else
            {
                // Mirror of the from-side logic: if the picked id is already on the from side, the
                // from side takes the old to unit before the to side is updated.
                if (fromUnitId == unitId)
                {
                    //interchange unit
                    fromUnitId = toUnitId;
                    fromUnitLabel.setText(toUnitLabel.getText().toString().trim());
                }

                toUnitId = unitId;
                toUnitLabel.setText(unit);

                if (fromValueInput.getText().toString().equals("-") || toValueInput.getText().toString().equals("-"))
                {
                    toValueInput.setText("");
                    fromValueInput.setText("");
                    return;
                }
                else
                {
                    if (converter.getType() == 7)
                    {
                        if (toUnitLabel.getText().toString().trim().equals(numberSystems[0]))
                        {
                            //Binary
                            toValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        else if (toUnitLabel.getText().toString().trim().equals(numberSystems[1]))
                        {
                            //Octal
                            toValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        else if (toUnitLabel.getText().toString().trim().equals(numberSystems[2]))
                        {
                            //Decimal
                            toValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        else if (toUnitLabel.getText().toString().trim().equals(numberSystems[3]))
                        {
                            //Duodecimal
                            toValueInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        else
                        {
                            //Hexadecimal
                            toValueInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        // After the to base changes, the to field is rebuilt from the from value,
                        // again recalculating the side whose unit changed.
                        if (!fromValueInput.getText().toString().equals("") && fromValueInput.getText().toString().length() > 0)
                        {
                            toValueInput.removeTextChangedListener(toValueWatcher);
                            toValueInput.setText(UnitConverter.convertNumberSystem(this, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim(), fromValueInput.getText().toString()));
                            toValueInput.addTextChangedListener(toValueWatcher);

                            Selection.setSelection(toValueInput.getText(), toValueInput.length());
                        }
                    }
                    else
                    {
                        final int decimalInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                        fromValueInput.setRawInputType(decimalInputType);
                        toValueInput.setRawInputType(decimalInputType);

                        // Same focus rule as above, seen from the to side: a focused from field
                        // keeps its value and the to field is recomputed.
                        if (fromValueInput.hasFocus())
                        {
                            if (!fromValueInput.getText().toString().equals("") && fromValueInput.getText().toString().length() > 0)
                            {
                                toValueInput.removeTextChangedListener(toValueWatcher);
                                toValueInput.setText(convertValue(converter.getType(),
                                        Double.valueOf(fromValueInput.getText().toString()),
                                        fromUnitLabel.getText().toString().trim(),
                                        toUnitLabel.getText().toString().trim()));
                                toValueInput.addTextChangedListener(toValueWatcher);

                                Selection.setSelection(toValueInput.getText(), toValueInput.length());
                            }
                        }
                        else
                        {
                            if (!toValueInput.getText().toString().equals("") && toValueInput.getText().toString().length() > 0)
                            {
                                fromValueInput.removeTextChangedListener(fromValueWatcher);
                                fromValueInput.setText(convertValue(converter.getType(),
                                        Double.valueOf(toValueInput.getText().toString()),
                                        toUnitLabel.getText().toString().trim(),
                                        fromUnitLabel.getText().toString().trim()));
                                fromValueInput.addTextChangedListener(fromValueWatcher);

                                Selection.setSelection(fromValueInput.getText(), fromValueInput.length());
                            }
                        }
                    }
                }
            }

            // needToSwap only picks the label; the event records the final from/to label pair
            // after any interchange.
            analytics.logEvent("Change Unit"
                    , needToSwap ? "Unit Swapped" : "Unit Changed"
                    , getString(R.string.track_unit_change, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim()));
        }
        catch (NumberFormatException e)
        {
            // Clearing both fields and recreating the activity resets the screen after an
            // unparsable value; the watchers are attached here, so they see the clears too.
            fromValueInput.setText("");
            toValueInput.setText("");

            recreate();
            e.printStackTrace();
        }
    }

    /**
     * Pushes the toolbar below the status bar, which the window draws over because onCreate sets
     * FLAG_TRANSLUCENT_STATUS on Lollipop and later.
     */
    private void applyTopPadding()
    {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (toolbar != null)
            {
                if (currentApiVersion >= Build.VERSION_CODES.N)
                {
                    // In multi-window mode the toolbar gets no top padding; full-screen mode adds
                    // the status bar height.
                    if (isInMultiWindowMode())
                    {
                        toolbar.setPadding(0, 0, 0, 0);
                    }
                    else
                    {
                        toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                    }
                }
                else
                {
                    // apply padding for Status Bar
                    toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                }
            }
        }
    }

    /**
     * Re-runs applyTopPadding whenever the window enters or leaves multi-window mode, so the
     * toolbar padding matches the new mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
    {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        analytics.logEvent("Multi Window Mode"
                , isInMultiWindowMode ? "Entered" : "Left"
                , "Common Converter");

        applyTopPadding();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from SettingsActivity, started with code 101, are handled here.
        if (requestCode == 101)
        {
            // Settings may have changed the accuracy id, so the precision message is rebuilt for
            // decimal converters.
            if (converter.getType() != 7)
            {
                updatePrecisionMessage();
            }

            // RESULT_OK clears both values; with the watchers attached, each clear also runs the
            // matching watcher.
            if (resultCode == RESULT_OK)
            {
                fromValueInput.setText("");
                toValueInput.setText("");
            }

            // If this converter is still enabled the screen is recreated whatever the result code,
            // number-system fields are emptied first; if it was disabled in settings the activity
            // closes.
            if (prefs.isConverterEnabled(converter.getType()))
            {
                if (converter.getType() == 7)
                {
                    //Special case for Number System Converter
                    fromValueInput.setText("");
                    toValueInput.setText("");
                }

                //Recreating screen
                recreate();
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Opens a searchable unit list for one side. selectedId marks the current unit, pickForFrom
     * tells changeUnit which side to update, and a pick also counts toward the interstitial
     * interval and saves the pair.
     */
    void showUnitPickerDialog(int selectedId, final boolean pickForFrom)
    {
        final Dialog unitPickerDialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        unitPickerDialog.setContentView(R.layout.layout_dialog_list_with_search);

        EditText searchInput = unitPickerDialog.findViewById(R.id.edtSearch);
        final ListView unitListView = unitPickerDialog.findViewById(R.id.lvItems);
        ImageView closeIcon = unitPickerDialog.findViewById(R.id.ivClose);

        if (converter.getType() != 7)
        {
            searchInput.setHint(R.string.search_unit_hint);
        }
        else
        {
            //Special case for Number System Converter
            searchInput.setHint(R.string.search_number_system_hint);
        }

        // mark the currently selected unit and remember its position
        int selectedIndex = -1;
        // The selected flag is set on the shared units objects, so every item is reset each time
        // and only the match keeps true.
        if (units.size() > 0)
        {
            for (int index = 0; index < units.size(); index++)
            {
                if (units.get(index).getUnitId() == selectedId)
                {
                    units.get(index).setSelected(true);
                    selectedIndex = index;
                }
                else
                {
                    units.get(index).setSelected(false);
                }
            }
        }
        final int selected = selectedIndex;

        // Posted so the scroll runs after this method has set the adapter and the list can lay
        // out; -1 means the current id was not found and nothing scrolls.
        unitListView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (selected != -1)
                {
                    unitListView.setSelection(selected);
                }
            }
        });

        if (units.size() > 0)
        {
            // No adapter is set for an empty unit list, which leaves unitAdapter as whatever an
            // earlier call left there.
            unitAdapter = new UnitAdapter(this, units, converter.getType());
            unitListView.setAdapter(unitAdapter);
        }

        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Non-empty text filters the current adapter; clearing the box builds a new
                // adapter over the full units list, which drops any filter.
                if (charSequence.length() > 0)
                {
                    if (unitAdapter != null)
                    {
                        unitAdapter.getFilter().filter(charSequence);
                    }
                }
                else
                {
                    unitAdapter = new UnitAdapter(CommonCnvActivity.this, units, converter.getType());
                    unitListView.setAdapter(unitAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });

        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Each pick counts toward the interval checked by showInterstitialAd, including
                // picks that do not change anything.
                preferences.setAdCountInterstitial(preferences.getAdCountInterstitial() + 1);

                // Number-system values are wiped on any pick, because a value in one base may hold
                // characters the new base does not allow.
                if (converter.getType() == 7)
                {
                    //Special case for Number System Converter
                    fromValueInput.setText("");
                    toValueInput.setText("");
                }

                // position indexes the adapter's current list, which may be filtered by the search
                // box. The id and name are therefore read from unitAdapter.getFilteredUnits(), not from
                // units.
                changeUnit(false
                        , pickForFrom
                        , unitAdapter.getFilteredUnits().get(position).getUnitId()
                        , unitAdapter.getFilteredUnits().get(position).getLabel());
                // Saved after changeUnit so the stored pair reflects any interchange it made.
                prefs.setConverterUnits(converter.getType(), fromUnitId, toUnitId);

                unitPickerDialog.dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                unitPickerDialog.dismiss();
            }
        });

        // Touches outside the dialog do not close it, but the back key still cancels it.
        unitPickerDialog.setCanceledOnTouchOutside(false);
        unitPickerDialog.setCancelable(true);
        unitPickerDialog.show();
    }

    /**
     * Maps the converter type to the matching UnitConverter call, then formats the double through
     * formatDecimal. For example, type 4 goes to convertTemperature. A type with no case leaves
     * result at 0.0, which is then formatted.
     */
    private String convertValue(int converterId, double value, String fromUnit, String toUnit)
    {
        double result = 0.0;

        switch (converterId)
        {
            case 1:
                result = UnitConverter.convertLength(this, fromUnit, toUnit, value);
                break;

            case 2:
                result = UnitConverter.convertArea(this, fromUnit, toUnit, value);
                break;

            case 3:
                result = UnitConverter.convertWeight(this, fromUnit, toUnit, value);
                break;

            case 4:
                result = UnitConverter.convertTemperature(this, fromUnit, toUnit, value);
                break;

            case 5:
                result = UnitConverter.convertVolume(this, fromUnit, toUnit, value);
                break;

            case 6:
                result = UnitConverter.convertSpeed(this, fromUnit, toUnit, value);
                break;

            case 8:
                result = UnitConverter.convertPower(this, fromUnit, toUnit, value);
                break;

            case 13:
                result = UnitConverter.convertDigitalStorage(this, fromUnit, toUnit, value);
                break;

            case 14:
                result = UnitConverter.convertFuelConsumption(this, fromUnit, toUnit, value);
                break;

            case 15:
                result = UnitConverter.convertTime(this, fromUnit, toUnit, value);
                break;

            case 16:
                result = UnitConverter.convertElectricCurrent(this, fromUnit, toUnit, value);
                break;

            case 17:
                result = UnitConverter.convertDensity(this, fromUnit, toUnit, value);
                break;

            case 18:
                result = UnitConverter.convertForce(this, fromUnit, toUnit, value);
                break;

            case 19:
                result = UnitConverter.convertPressure(this, fromUnit, toUnit, value);
                break;

            case 20:
                result = UnitConverter.convertAngle(this, fromUnit, toUnit, value);
                break;

            case 21:
                result = UnitConverter.convertEnergy(this, fromUnit, toUnit, value);
                break;

            case 22:
                result = UnitConverter.convertAcceleration(this, fromUnit, toUnit, value);
                break;

            case 23:
                result = UnitConverter.convertAngularAcceleration(this, fromUnit, toUnit, value);
                break;

            case 24:
                result = UnitConverter.convertFrequency(this, fromUnit, toUnit, value);
                break;

            case 25:
                result = UnitConverter.convertTorque(this, fromUnit, toUnit, value);
                break;

            case 26:
                result = UnitConverter.convertLightLuminance(this, fromUnit, toUnit, value);
                break;

            case 27:
                result = UnitConverter.convertLightIlluminance(this, fromUnit, toUnit, value);
                break;
        }

        return UnitConverter.formatDecimal(this, result);
    }

    /**
     * Converts the edited field's text into the other field in the direction given by
     * isFromValueUpdate, with the target field's watcher detached while it is written.
     */
    private void updateConvertedValue(boolean isFromValueUpdate, String value)
    {
        if (isFromValueUpdate)
        {
            // "", "-" and "." are partial entries that cannot be converted yet, so the other field
            // is blanked instead of calling convertValue.
            if (!fromValueInput.getText().toString().equals("")
                    && !fromValueInput.getText().toString().equals("-")
                    && !fromValueInput.getText().toString().equals("."))
            {
                toValueInput.removeTextChangedListener(toValueWatcher);
                try
                {
                    // The value argument is parsed, not re-read from the field; callers pass the
                    // watcher's text or the trimmed field text.
                    toValueInput.setText(convertValue(converter.getType(), Double.valueOf(value),
                            fromUnitLabel.getText().toString().trim(),
                            toUnitLabel.getText().toString().trim()));
                }
                catch (NumberFormatException e)
                {
                    // Another partial entry, such as "-.", blanks the other field too
                    toValueInput.setText("");
                }
                toValueInput.addTextChangedListener(toValueWatcher);
            }
            else
            {
                toValueInput.removeTextChangedListener(toValueWatcher);
                toValueInput.setText("");
                toValueInput.addTextChangedListener(toValueWatcher);
            }
        }
        else
        {
            if (!toValueInput.getText().toString().equals("")
                    && !toValueInput.getText().toString().equals("-")
                    && !toValueInput.getText().toString().equals("."))
            {
                fromValueInput.removeTextChangedListener(fromValueWatcher);
                try
                {
                    fromValueInput.setText(convertValue(converter.getType(), Double.valueOf(value),
                            toUnitLabel.getText().toString().trim(),
                            fromUnitLabel.getText().toString().trim()));
                }
                catch (NumberFormatException e)
                {
                    fromValueInput.setText("");
                }
                fromValueInput.addTextChangedListener(fromValueWatcher);
            }
            else
            {
                fromValueInput.removeTextChangedListener(fromValueWatcher);
                fromValueInput.setText("");
                fromValueInput.addTextChangedListener(fromValueWatcher);
            }
        }

        // Logged on every call, which for decimal converters means every keystroke in either
        // field.
        analytics.logEvent("Change Unit"
                , "Unit Changed"
                , getString(R.string.track_unit_change, fromUnitLabel.getText().toString().trim(), toUnitLabel.getText().toString().trim()));
    }

    /**
     * Swaps the two units with an animation: the cards move out, and when the from card's outgoing
     * animation ends they move back while changeUnit trades the units; meanwhile the rotating
     * button locks the controls.
     */
    private void animateSwap()
    {
        Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_swap);
        final Animation animCardFrom = AnimationUtils.loadAnimation(this, R.anim.anim_from_unit);
        final Animation animCardFromReverse = AnimationUtils.loadAnimation(this, R.anim.anim_from_unit_reverse);
        final Animation animCardTo = AnimationUtils.loadAnimation(this, R.anim.anim_to_unit);
        final Animation animCardToReverse = AnimationUtils.loadAnimation(this, R.anim.anim_to_unit_reverse);

        swapButton.startAnimation(animRotate);
        fromUnitCard.startAnimation(animCardFrom);
        toUnitCard.startAnimation(animCardTo);

        // The swap runs in onAnimationEnd of the outgoing from-card animation, so the labels
        // change when the cards are at their outer position.
        animCardFrom.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                fromUnitCard.startAnimation(animCardFromReverse);
                toUnitCard.startAnimation(animCardToReverse);

                // With the from field focused, the to unit is picked for the from side, which hits
                // the interchange path; the from value is kept and the to value is recomputed.
                // Example: 1 in unit A to unit B becomes 1 in unit B, converted to unit A.
                if (fromValueInput.hasFocus())
                {
                    changeUnit(true, true, toUnitId, toUnitLabel.getText().toString());
                }
                else
                {
                    // Otherwise the from unit is picked for the to side; the interchange swaps the
                    // ids and, with from unfocused, the from value is recomputed from the to
                    // value.
                    changeUnit(true, false, fromUnitId, fromUnitLabel.getText().toString());
                }

                // Persists the swapped ids so a later launch without a unitId extra starts from
                // this pair.
                prefs.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        animRotate.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The swap button and both labels stay unclickable for the rotation's duration, so
                // a second swap or a picker cannot start mid-animation.
                swapButton.setClickable(false);
                fromUnitLabel.setClickable(false);
                toUnitLabel.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                swapButton.setClickable(true);
                fromUnitLabel.setClickable(true);
                toUnitLabel.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Rebuilds the clickable precision line under the fields from the stored accuracy id; the
     * middle part opens the accuracy dialog.
     */
    private void updatePrecisionMessage()
    {
        int accuracyId = prefs.getAccuracyId();
        Spannable spannable;
        // Id 1 shows the original-precision text; any other id n shows n - 1 as the digit count,
        // so id 3 shows "2".
        if(accuracyId!=1)
        {
            String part1 = getString(R.string.decimal_precision_applied_msg_1) + " ";
            String part2 = getString(R.string.decimal_precision_applied_msg_2, String.valueOf(accuracyId-1));
            String part3 = " " + getString(R.string.decimal_precision_applied_msg_3);
            spannable = new SpannableString(part1 + part2 + part3);
            // The span covers only part2, from the end of part1 to the end of part2, so only the
            // middle of the sentence is coloured.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary))
                    , part1.length()
                    , (part1.length() + part2.length())
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The click reads the accuracy id again when tapped, so the dialog marks the current
            // value even after later changes.
            spannable.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    AppUtils.hideKeyboard(CommonCnvActivity.this, widget);
                    showAccuracyDialog(accuracyLevels, prefs.getAccuracyId());
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    // The default link drawing is kept but recoloured to the primary colour and
                    // not underlined.
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorPrimary));
                    ds.setUnderlineText(false);
                }
            }, part1.length(), (part1.length() + part2.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            String part1 = getString(R.string.decimal_precision_original_msg_1) + " ";
            String part2 = getString(R.string.decimal_precision_original_msg_2);
            // This variant has no space before part3, unlike the applied-precision text above.
            String part3 = getString(R.string.decimal_precision_original_msg_3);
            spannable = new SpannableString(part1 + part2 + part3);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary))
                    , part1.length()
                    , (part1.length() + part2.length())
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    AppUtils.hideKeyboard(CommonCnvActivity.this, widget);
                    showAccuracyDialog(accuracyLevels, prefs.getAccuracyId());
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorPrimary));
                    ds.setUnderlineText(false);
                }
            }, part1.length(), (part1.length() + part2.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        precisionMessageView.setText(spannable);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod; the
        // transparent highlight hides the press highlight on the span.
        precisionMessageView.setMovementMethod(new LinkMovementMethod());
        precisionMessageView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Shows the accuracy levels in a list; tapping one stores its id, rebuilds the precision line
     * and recomputes the value from the focused field.
     */
    void showAccuracyDialog(final ArrayList<UnitItem> list, int selectedId)
    {
        final Dialog messageDialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        messageDialog.setContentView(R.layout.layout_dialog_list);

        TextView titleLabel = messageDialog.findViewById(R.id.tvTitle);
        TextView messageLabel = messageDialog.findViewById(R.id.tvDescription);
        final ListView listItems = messageDialog.findViewById(R.id.lvItems);
        ImageView closeIcon = messageDialog.findViewById(R.id.ivClose);

        titleLabel.setText(getString(R.string.accuracy_level));
        messageLabel.setVisibility(View.VISIBLE);
        messageLabel.setText(getString(R.string.accuracy_level_description));

        // mark the current accuracy level and remember its position
        int selectedIndex = -1;
        if (list.size() > 0)
        {
            for (int index = 0; index < list.size(); index++)
            {
                if (list.get(index).getUnitId() == selectedId)
                {
                    list.get(index).setSelected(true);
                    selectedIndex = index;
                }
                else
                {
                    list.get(index).setSelected(false);
                }
            }
        }
        final int selected = selectedIndex;

        listItems.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The list scrolls to the marked level only when its index is above 4; lower
                // indexes leave the list at its top.
                if (selected != -1 && selected > 4)
                {
                    listItems.setSelection(selected);
                }
            }
        });

        if (list.size() > 0)
        {
            // Type 0 is passed to UnitAdapter for this list instead of a converter type.
            listItems.setAdapter(new UnitAdapter(this, list, 0));
        }

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores position + 1; with accuracyLevels, whose ids are index + 1, this equals
                // the tapped item's id.
                prefs.setAccuracyId(position + 1);
                updatePrecisionMessage();
                // The focused field is treated as the source, and its trimmed text is reconverted
                // with the new accuracy into the other field.
                if (fromValueInput.hasFocus())
                {
                    updateConvertedValue(true, fromValueInput.getText().toString().trim());
                }
                else
                {
                    updateConvertedValue(false, toValueInput.getText().toString().trim());
                }

                analytics.logEvent("Quick Accuracy Level", "item_name", list.get(position).getLabel());

                messageDialog.dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                messageDialog.dismiss();
            }
        });

        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(true);
        messageDialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // The rate dialog is shown when enabled and the counter reached its interval; in that
        // branch neither the interstitial nor super.onBackPressed runs, so the activity stays
        // open.
        if (preferences.isShowRateNow() && preferences.getRateNowCounter() >= preferences.getRateNowInterval())
        {
            RateDialog.showRateDialog(this);
        }
        else
        {
            showInterstitialAd();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate and setContentView so the window draws behind the status bar;
        // applyTopPadding later offsets the toolbar for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_cnv);

        // Initializes Google Mobile Ads before the banner and interstitial requests below; the
        // completion callback does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });

        analytics = new AnalyticsHelper(this);

        prefs = new ConverterDatabase(this);
        preferences = new AppPreferences(this);

        networkChecker = new NetworkChecker(this);

        // Views are bound and listeners attached before the converter is read; the watchers only
        // fire on text changes, which come after converter is set.
        bindViews();
        setupListeners();

        applyTopPadding();

        // Without the "objConverter" extra the activity shows an error and finishes, returning
        // early because every later step uses converter.
        if (getIntent() != null)
        {
            if (getIntent().hasExtra("objConverter"))
            {
                converter = getIntent().getParcelableExtra("objConverter");
            }
            else
            {
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        titleView.setText(converter.getTitle());

        units = prefs.getUnits(converter.getType(), false);

        //Special case for Number System Converter
        numberSystems = getResources().getStringArray(R.array.number_systems);

        // One UnitItem per resource entry with ids counted from 1; an array of four levels yields
        // ids 1 to 4.
        String[] accuracyLevelArray = getResources().getStringArray(R.array.accuracy_levels);
        for (int index = 0; index < accuracyLevelArray.length; index++)
        {
            accuracyLevels.add(new UnitItem(index + 1, accuracyLevelArray[index], 1));
        }

        // Number-system conversions have no swap button and no precision line; decimal converters
        // get a numeric keyboard with a decimal point on both fields.
        if (converter.getType() == 7)
        {
            //Special case for Number System Converter
            swapButton.setVisibility(View.GONE);
            precisionMessageView.setVisibility(View.GONE);
        }
        else
        {
            swapButton.setVisibility(View.VISIBLE);
            precisionMessageView.setVisibility(View.VISIBLE);

            fromValueInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            toValueInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // At least two units are needed to fill both sides; otherwise a toast names the converter
        // and the activity finishes.
        if (units.size() > 1)
        {
            // a starting unit may be passed in by the caller
            if (getIntent() != null && getIntent().hasExtra("unitId"))
            {
                // A missing id reads as 0. The to side takes the first unit whose id differs; for
                // units 1, 2, 3 with unitId 1 that is id 2, while unitId 2 also gives id 1.
                fromUnitId = getIntent().getIntExtra("unitId", 0);
                toUnitId = -1;

                for (UnitItem unit : units)
                {
                    if (unit.getUnitId() != fromUnitId)
                    {
                        toUnitId = unit.getUnitId();
                        toUnitLabel.setText(unit.getLabel());
                        break;
                    }
                }

                // 0 means no usable unitId and -1 means no other unit was found; either case shows
                // an error and finishes.
                if (fromUnitId == 0 || toUnitId == -1)
                {
                    Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                {
                    for (UnitItem unit : units)
                    {
                        if (unit.getUnitId() == fromUnitId)
                        {
                            fromUnitLabel.setText(unit.getLabel());
                        }
                    }

                    // An explicit starting unit replaces the saved pair for this converter.
                    prefs.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
                }
            }
            else
            {
                // Without a starting unit, the saved pair is loaded and each label is looked up by
                // id; the else-if means a saved pair with equal ids fills only the from label.
                int[] ids = prefs.getConverterUnitIds(converter.getType());
                fromUnitId = ids[0];
                toUnitId = ids[1];

                for (UnitItem unit : units)
                {
                    if (unit.getUnitId() == fromUnitId)
                    {
                        fromUnitLabel.setText(unit.getLabel());
                    }
                    else if (unit.getUnitId() == toUnitId)
                    {
                        toUnitLabel.setText(unit.getLabel());
                    }
                }

                // If either label is still empty after the lookup, the first two units become the
                // pair and are saved.
                if (fromUnitLabel.getText().toString().isEmpty() || toUnitLabel.getText().toString().isEmpty())
                {
                    fromUnitLabel.setText(units.get(0).getLabel());
                    fromUnitId = units.get(0).getUnitId();
                    toUnitLabel.setText(units.get(1).getLabel());
                    toUnitId = units.get(1).getUnitId();
                    prefs.setConverterUnits(converter.getType(), fromUnitId, toUnitId);
                }
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.enable_sub_converters_message, converter.getTitle()), Toast.LENGTH_LONG).show();
            finish();
        }

        // Called for every type so precisionMessageView always has text, even where it is hidden.
        updatePrecisionMessage();

        //Material Showcase
        if (converter.getType() != 7)
        {
            // On N and later the tutorial is skipped while in multi-window mode; earlier versions
            // always try to show it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                if (!isInMultiWindowMode())
                {
                    showTutorial();
                }
            }
            else
            {
                showTutorial();
            }
        }

        // Constructed before loadInterstitialAd runs, which needs it for type 2; the AdMob
        // interstitial request below is made on every launch, and its callback sets or clears
        // adMobInterstitial.
        fbInterstitial = new InterstitialAd(this, getString(R.string.ad_id_interstitial_fb));
        AdRequest adMobInterstitialAdRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.ad_id_interstitial_am), adMobInterstitialAdRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd)
            {
                adMobInterstitial = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                adMobInterstitial = null;
                AppLogger.log("Ads Error " + loadAdError.toString());
            }
        });

        // An interval of 0 means interstitials are off, so nothing is preloaded.
        if (preferences.getAdIntervalInterstitial() != 0)
        {
            loadInterstitialAd();
        }

        // Starts the banner sequence at attempt 1, the value the smart-size and retry limits are
        // compared against.
        loadBannerAd(1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Logs an event named after the converter's title each time the screen returns to the
        // foreground.
        analytics.logEvent(converter.getTitle(), "", "");
    }

    @Override
    protected void onDestroy()
    {
        // Both com.facebook.ads objects are released here; each is null-checked because a banner
        // or interstitial may not have been created.
        if (fbBannerView != null)
        {
            fbBannerView.destroy();
        }
        if (fbInterstitial != null)
        {
            fbInterstitial.destroy();
        }
        super.onDestroy();
    }
}
