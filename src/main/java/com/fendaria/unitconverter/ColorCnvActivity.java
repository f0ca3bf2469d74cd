/*
 * Converts a color typed as a hex code, or as red, green and blue numbers, into RGB, HEX, CMYK or
 * HSV text, chosen by selectedUnitId, and paints a swatch of it. Text watchers on the inputs call
 * convert. convert repaints the swatch through updateColorPreview, builds a styled result in
 * colorInfoView and keeps a plain copy in resultText for shareResult. A picker dialog keeps its
 * own inputs, the hue bar and the saturation/value box in step with each other. Its set button
 * copies the chosen color back to the main inputs while their watchers are detached. onCreate
 * reads the converter and unit from the intent before resetInputs and the ad loaders run, and
 * every ad path is skipped while the remove-ads purchase is valid.
 */
package com.fendaria.unitconverter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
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
import com.fendaria.unitconverter.utility.CustomTypefaceSpan;
import com.fendaria.unitconverter.utility.NetworkChecker;
import com.fendaria.unitconverter.utility.RateDialog;
import com.azeesoft.lib.colorpicker.HuePicker;
import com.azeesoft.lib.colorpicker.SatValPicker;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The activity handles its own clicks in onClick. setupListeners registers it on the back, share,
 * settings, converter-type and picker views.
 */
public class ColorCnvActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Logs an event on every convert call, on resume, on share, on unit change and on each
     * multi-window change.
     */
    private AnalyticsHelper analytics;
    /**
     * applyToolbarPadding pads this toolbar so it clears the translucent status bar.
     */
    Toolbar toolbar;

    // UI Views
    ImageView navBackButton, shareButton, settingsButton;
    TextView titleView, converterTypeView, infoTitleView, colorInfoView;
    /**
     * resetInputs shows hexInput for units 1 and 3 and the three RGB fields for every other unit.
     */
    EditText hexInput, redInput, greenInput, blueInput;
    LinearLayout hexInputLayout, rgbInputLayout;
    RelativeLayout colorPickerLayout;
    /**
     * Anchor for the snackbar shown when the picker is refused in multi-window mode.
     */
    RelativeLayout rootView;
    View colorPreviewView;
    /**
     * Visible only while a result is displayed. shareResult reads its visibility to decide whether
     * there is anything to send.
     */
    CardView infoCard;

    // Ad Containers
    RelativeLayout admobBannerContainer;
    LinearLayout fbBannerContainer;
    /**
     * Kept so onDestroy can destroy it. It stays null unless the banner type is 2.
     */
    AdView fbBannerAd;
    /**
     * The load callback in onCreate sets this. It stays null while loading is unfinished or after
     * it fails, so showInterstitialAd checks it for null before showing.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;
    /**
     * Created in onCreate and loaded only through loadFbInterstitial. showInterstitialAd checks
     * isAdLoaded before showing it.
     */
    private InterstitialAd fbInterstitial;

    // Utilities
    ConverterDatabase billing;
    /**
     * Source of the ad switches, counters, intervals and rate-dialog settings read throughout the
     * activity.
     */
    AppPreferences prefs;
    /**
     * Consulted before any banner or interstitial is loaded or shown.
     */
    NetworkChecker networkChecker;
    /**
     * showUnitDialog recreates this, and its search box recreates it again when the query is
     * cleared. Item clicks read positions from its filtered list.
     */
    UnitAdapter unitAdapter;
    /**
     * Filled in onCreate from billing.getUnits for the converter type. showUnitDialog sets the
     * selected flag on these same items in place.
     */
    ArrayList<UnitItem> units = new ArrayList<>();
    /**
     * Read from the objConverter intent extra in onCreate. Its title and type feed the header, the
     * unit lookups, sharing and analytics.
     */
    Converter converter;

    // State: 1 HEX->RGB, 2 RGB->HEX, 3 HEX->CMYK, 4 RGB->CMYK, 5 RGB->HSV
    int selectedUnitId = 1;
    /**
     * Plain-text copy of the latest result, used by shareResult and by the unit-change analytics
     * event. convert writes it for units 1, 2 and 5, and rgbToCmyk writes it for units 3 and 4 as
     * a side effect.
     */
    private String resultText = "";

    // Text Watchers
    TextWatcher hexWatcher;
    /**
     * Kept in fields so the picker's set button can detach and reattach them while it copies
     * values into the main inputs.
     */
    TextWatcher redWatcher, greenWatcher, blueWatcher;

    // Color Picker
    EditText dialogHexInput, dialogRedInput, dialogGreenInput, dialogBlueInput;
    /**
     * Picker views are rebound every time showColorPickerDialog builds a new dialog.
     */
    SatValPicker satValBox;
    HuePicker hueBar;
    TextView dialogSetButton;
    /**
     * Assigned per dialog. onPickerColorSelected detaches them while it writes picker values, so
     * the dialog's own validation and delayed picker refresh don't react to that write.
     */
    TextWatcher dialogHexWatcher, dialogRedWatcher, dialogGreenWatcher, dialogBlueWatcher;
    /**
     * Kept so updatePickerColor can detach the picker callback during programmatic moves and
     * restore it afterwards.
     */
    private SatValPicker.OnColorSelectedListener listener;
    private HuePicker.OnHuePickedListener hueListener;

    // Typeface and Toast
    Typeface customTypeface;
    /**
     * The last toast shown by showToast, cancelled before the next one appears.
     */
    Toast toast;

    /**
     * Registers click handling and the four input watchers, which keep the result live by calling
     * convert as the user types. It must run after initViews because it uses the bound views.
     */
    private void setupListeners() {
        navBackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        converterTypeView.setOnClickListener(this);
        colorPickerLayout.setOnClickListener(this);
        // Filters out non-hex characters as they are typed, and reconverts from the hex field
        // after every change.
        hexWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                convert(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Skipped when the field is empty, since there is then no last character to
                    // check.
                    if (!hexInput.getText().toString().trim().equals("")) {
                        // Example: typing g after ab gives abg. The last character g is not a hex
                        // digit, so every g is removed, the field goes back to ab and a toast
                        // appears.
                        String lastChar = s.subSequence(s.length() - 1, s.length()).toString();
                        // Strip any character that is not a hex digit
                        if (!"0123456789abcdefABCDEF".contains(lastChar)) {
                            String filtered = hexInput.getText().toString().trim().replace(lastChar, "");
                            // The watcher is detached around setText, so writing the corrected
                            // text does not re-enter onTextChanged.
                            hexInput.removeTextChangedListener(hexWatcher);
                            hexInput.setText(filtered);
                            hexInput.addTextChangedListener(hexWatcher);
                            // Puts the cursor back at the end after the text is replaced.
                            hexInput.setSelection(hexInput.getText().toString().trim().length());
                            showToast(getString(R.string.invalid_char_error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Rejects values above 255 and otherwise reconverts. A full three-digit value moves focus
        // to green, so the three numbers can be typed without touching the screen between them.
        redWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Example: 256 parses above 255, so the field is cleared. That setText
                    // re-enters this watcher with empty text, which calls convert(false) and hides
                    // the result card. A NumberFormatException from parseInt is caught and only
                    // printed.
                    if (editable.toString().length() > 0 && Integer.parseInt(editable.toString()) > 255) {
                        redInput.setText("");
                        showToast(getString(R.string.invalid_rgb_message));
                    } else {
                        convert(false);
                        // Example: typing 2, 0, 0 converts after each digit, and at 200 moves the
                        // cursor to the end of the green field.
                        if (editable.length() >= 3) {
                            greenInput.requestFocus();
                            greenInput.setSelection(greenInput.getText().toString().length());
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // Same range check as the red watcher. A three-digit value moves focus on to blue.
        greenWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.toString().length() > 0 && Integer.parseInt(editable.toString()) > 255) {
                        greenInput.setText("");
                        showToast(getString(R.string.invalid_rgb_message));
                    } else {
                        convert(false);
                        if (editable.length() >= 3) {
                            blueInput.requestFocus();
                            blueInput.setSelection(blueInput.getText().toString().length());
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // Blue is the last of the three fields, so this watcher validates and converts but moves
        // focus nowhere.
        blueWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.toString().length() > 0 && Integer.parseInt(editable.toString()) > 255) {
                        blueInput.setText("");
                        showToast(getString(R.string.invalid_rgb_message));
                    } else {
                        convert(false);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // Attached only after all four watchers exist. Any setText call made before this point
        // triggers nothing.
        hexInput.addTextChangedListener(hexWatcher);
        redInput.addTextChangedListener(redWatcher);
        greenInput.addTextChangedListener(greenWatcher);
        blueInput.addTextChangedListener(blueWatcher);
    }

    /**
     * Pads the toolbar by the status bar height, because onCreate makes the status bar translucent
     * on Lollipop and later and the layout then extends under it. In multi-window mode on Nougat
     * and later the padding is dropped to zero. Called from onCreate and again whenever
     * multi-window mode changes.
     */
    private void applyToolbarPadding() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            if (toolbar != null) {
                if (sdkInt >= Build.VERSION_CODES.N) {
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
     * Reads the current inputs, repaints the swatch and fills the result card for the selected
     * unit. With fromHex, unit 1 shows RGB and unit 3 shows CMYK. Otherwise unit 2 shows HEX, 4
     * shows CMYK and 5 shows HSV. Any other pairing of unit and direction updates only the swatch.
     * Incomplete input hides the card. An analytics event is logged on every call, including calls
     * that show nothing.
     */
    private void convert(boolean fromHex) {
        if (fromHex) {
            // Three characters is the shortest form handled, so shorter codes hide the card. Any
            // length hexToRgb cannot parse makes it return null, which also hides the card.
            if (hexInput.getText().toString().trim().length() >= 3) {
                // The swatch is painted before the unit check, so it follows the typed color
                // whatever unit is selected.
                updateColorPreview(hexInput.getText().toString().trim(), "", "", "", true);
                int unitId = this.selectedUnitId;
                // Unit 1 goes to the RGB branch further down, and inside this branch only unit 3
                // produces output.
                if (unitId != 1) {
                    if (unitId == 3) {
                        infoTitleView.setText(getString(R.string.color_code_name_, getString(R.string.cmyk)));
                        int[] rgb = hexToRgb(hexInput.getText().toString().trim());
                        if (rgb != null) {
                            String[] cmyk = rgbToCmyk(rgb[0], rgb[1], rgb[2]);
                            if (cmyk != null) {
                                String cyan = cmyk[0];
                                String magenta = cmyk[1];
                                String yellow = cmyk[2];
                                String black = cmyk[3];
                                // Parts are joined with two spaces, and every span offset below
                                // counts on that separator length.
                                String fullText = cyan + "  " + magenta + "  " + yellow + "  " + black;
                                Spannable spannable = new SpannableString(fullText);
                                // Each of the four spans covers the last two characters of a part,
                                // which are the space and its label when the label is one
                                // character long. Cyan ends at cyan.length(), magenta at c+m+2,
                                // yellow at c+m+y+4 and black at c+m+y+k+6. Example: parts of
                                // lengths 5, 5, 3 and 7 give spans 3 to 5, 10 to 12, 15 to 17 and
                                // 24 to 26.
                                spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                        .getDimension(R.dimen.info_subtext_size)),
                                        cyan.length() - 2, cyan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                        .getDimension(R.dimen.info_subtext_size)),
                                        cyan.length() + magenta.length(), cyan.length() + magenta.length() + 2,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                        .getDimension(R.dimen.info_subtext_size)),
                                        cyan.length() + magenta.length() + yellow.length() + 2,
                                        cyan.length() + magenta.length() + yellow.length() + 4,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                        .getDimension(R.dimen.info_subtext_size)),
                                        cyan.length() + magenta.length() + yellow.length() + black.length() + 4,
                                        cyan.length() + magenta.length() + yellow.length() + black.length() + 6,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // The same four ranges are then coloured grey and set in the
                                // custom typeface, so the labels stand apart from the numbers.
                                spannable.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.appColorGreyDark)), cyan.length() - 2,
                                        cyan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.appColorGreyDark)),
                                        cyan.length() + magenta.length(), cyan.length() + magenta.length() + 2,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.appColorGreyDark)),
                                        cyan.length() + magenta.length() + yellow.length() + 2,
                                        cyan.length() + magenta.length() + yellow.length() + 4,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.appColorGreyDark)),
                                        cyan.length() + magenta.length() + yellow.length() + black.length() + 4,
                                        cyan.length() + magenta.length() + yellow.length() + black.length() + 6,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new CustomTypefaceSpan("", customTypeface), cyan.length() - 2,
                                        cyan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                        cyan.length() + magenta.length(), cyan.length() + magenta.length() + 2,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                        cyan.length() + magenta.length() + yellow.length() + 2,
                                        cyan.length() + magenta.length() + yellow.length() + 4,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                        cyan.length() + magenta.length() + yellow.length() + black.length() + 4,
                                        cyan.length() + magenta.length() + yellow.length() + black.length() + 6,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // rgbToCmyk already set resultText for this result, so this branch
                                // does not assign it.
                                colorInfoView.setText(spannable);
                                infoCard.setVisibility(View.VISIBLE);
                            } else {
                                infoCard.setVisibility(View.GONE);
                            }
                        } else {
                            infoCard.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Unit 1: hex to RGB.
                    infoTitleView.setText(getString(R.string.color_code_name_, getString(R.string.rgb)));
                    int[] rgb = hexToRgb(hexInput.getText().toString().trim());
                    if (rgb != null) {
                        String red = rgb[0] + " " + getString(R.string.r);
                        String green = rgb[1] + " " + getString(R.string.g);
                        String blue = rgb[2] + " " + getString(R.string.b);
                        // The share text lists the three numbers first and the labels in brackets,
                        // apart from the styled on-screen version.
                        resultText = rgb[0] + ", " + rgb[1] + ", " + rgb[2] + " (" + getString(R.string.r)
                                + ", " + getString(R.string.g) + ", "
                                + getString(R.string.b) + ")";
                        String fullText = red + "  " + green + "  " + blue;
                        Spannable spannable = new SpannableString(fullText);
                        // Spans mark the last two characters of each part, the space and its
                        // label. Red ends at red.length(), green at r+g+2 and blue at r+g+b+4.
                        // Example: 255 with a one-character label gives red a length of 5 and a
                        // span from 3 to 5.
                        spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                .getDimension(R.dimen.info_subtext_size)), red.length() - 2,
                                red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                .getDimension(R.dimen.info_subtext_size)),
                                red.length() + green.length(), red.length() + green.length() + 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                .getDimension(R.dimen.info_subtext_size)),
                                red.length() + green.length() + blue.length() + 2,
                                red.length() + green.length() + blue.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.appColorGreyDark)), red.length() - 2,
                                red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.appColorGreyDark)), red.length() + green.length(),
                                red.length() + green.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.appColorGreyDark)),
                                red.length() + green.length() + blue.length() + 2,
                                red.length() + green.length() + blue.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new CustomTypefaceSpan("", customTypeface), red.length() - 2,
                                red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new CustomTypefaceSpan("", customTypeface), red.length() + green.length(),
                                red.length() + green.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                red.length() + green.length() + blue.length() + 2,
                                red.length() + green.length() + blue.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        colorInfoView.setText(spannable);
                        infoCard.setVisibility(View.VISIBLE);
                    } else {
                        infoCard.setVisibility(View.GONE);
                    }
                }
            } else {
                infoCard.setVisibility(View.GONE);
            }
        } else if (!redInput.getText().toString().trim().isEmpty() && !greenInput.getText().toString().trim().isEmpty()
                && !blueInput.getText().toString().trim().isEmpty()) {
            // Reached only when all three fields are non-empty. They are trimmed and parsed as
            // integers here and below, and the watchers have already cleared any value over 255.
            updateColorPreview("", redInput.getText().toString().trim(), greenInput.getText().toString().trim(),
                    blueInput.getText().toString().trim(), false);
            int unitId = this.selectedUnitId;
            // Unit 2 shows HEX, 4 shows CMYK and 5 shows HSV. Any other unit only repaints the
            // swatch.
            if (unitId != 2) {
                if (unitId != 4) {
                    if (unitId == 5) {
                        infoTitleView.setText(getString(R.string.color_code_name_, getString(R.string.hsv)));
                        float[] hsv = rgbToHsv(Integer.parseInt(redInput.getText().toString().trim()),
                                Integer.parseInt(greenInput.getText().toString().trim()),
                                Integer.parseInt(blueInput.getText().toString().trim()));
                        if (hsv != null) {
                            // The floats are concatenated the way Java prints them, and saturation
                            // and value are scaled from the 0 to 1 range to percentages. Example:
                            // pure red gives hue 0.0, saturation 100.0 and value 100.0.
                            String hue = hsv[0] + getString(R.string.degree_) + getString(R.string.h);
                            String saturation = hsv[1] * 100.0F + getString(R.string.percentage_) + " "
                                    + getString(R.string.s);
                            String value = hsv[2] * 100.0F + getString(R.string.percentage_) + " "
                                    + getString(R.string.v);
                            String fullText = hue + "  " + saturation + "  " + value;
                            Spannable spannable = new SpannableString(fullText);
                            // Here each span covers only the final character of a part, its label.
                            // Hue ends at hue.length(), saturation at h+s+2 and value at h+s+v+4,
                            // and each span runs from one character before that end.
                            spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                    .getDimension(R.dimen.info_subtext_size)), hue.length() - 1,
                                    hue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                    .getDimension(R.dimen.info_subtext_size)),
                                    hue.length() + saturation.length() + 1, hue.length() + saturation.length() + 2,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                    .getDimension(R.dimen.info_subtext_size)),
                                    hue.length() + saturation.length() + value.length() + 3,
                                    hue.length() + saturation.length() + value.length() + 4,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.appColorGreyDark)), hue.length() - 1,
                                    hue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.appColorGreyDark)),
                                    hue.length() + saturation.length() + 1, hue.length() + saturation.length() + 2,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.appColorGreyDark)),
                                    hue.length() + saturation.length() + value.length() + 3,
                                    hue.length() + saturation.length() + value.length() + 4,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new CustomTypefaceSpan("", customTypeface), hue.length() - 1,
                                    hue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                    hue.length() + saturation.length() + 1, hue.length() + saturation.length() + 2,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                    hue.length() + saturation.length() + value.length() + 3,
                                    hue.length() + saturation.length() + value.length() + 4,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            colorInfoView.setText(spannable);
                            // For HSV the share text is the displayed text itself, with the labels
                            // inline.
                            resultText = colorInfoView.getText().toString().trim();
                            infoCard.setVisibility(View.VISIBLE);
                        } else {
                            infoCard.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Unit 4: the same CMYK layout as the hex path, built from the typed numbers.
                    infoTitleView.setText(getString(R.string.color_code_name_, getString(R.string.cmyk)));
                    String[] cmyk = rgbToCmyk(Integer.parseInt(redInput.getText().toString().trim()),
                            Integer.parseInt(greenInput.getText().toString().trim()),
                            Integer.parseInt(blueInput.getText().toString().trim()));
                    if (cmyk != null) {
                        String cyan = cmyk[0];
                        String magenta = cmyk[1];
                        String yellow = cmyk[2];
                        String black = cmyk[3];
                        String fullText = cyan + "  " + magenta + "  " + yellow + "  " + black;
                        Spannable spannable = new SpannableString(fullText);
                        spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                .getDimension(R.dimen.info_subtext_size)), cyan.length() - 2,
                                cyan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                .getDimension(R.dimen.info_subtext_size)),
                                cyan.length() + magenta.length(), cyan.length() + magenta.length() + 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                .getDimension(R.dimen.info_subtext_size)),
                                cyan.length() + magenta.length() + yellow.length() + 2,
                                cyan.length() + magenta.length() + yellow.length() + 4,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan((int) getResources()
                                .getDimension(R.dimen.info_subtext_size)),
                                cyan.length() + magenta.length() + yellow.length() + black.length() + 4,
                                cyan.length() + magenta.length() + yellow.length() + black.length() + 6,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.appColorGreyDark)), cyan.length() - 2,
                                cyan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.appColorGreyDark)), cyan.length() + magenta.length(),
                                cyan.length() + magenta.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.appColorGreyDark)),
                                cyan.length() + magenta.length() + yellow.length() + 2,
                                cyan.length() + magenta.length() + yellow.length() + 4,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.appColorGreyDark)),
                                cyan.length() + magenta.length() + yellow.length() + black.length() + 4,
                                cyan.length() + magenta.length() + yellow.length() + black.length() + 6,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new CustomTypefaceSpan("", customTypeface), cyan.length() - 2,
                                cyan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                cyan.length() + magenta.length(), cyan.length() + magenta.length() + 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                cyan.length() + magenta.length() + yellow.length() + 2,
                                cyan.length() + magenta.length() + yellow.length() + 4,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new CustomTypefaceSpan("", customTypeface),
                                cyan.length() + magenta.length() + yellow.length() + black.length() + 4,
                                cyan.length() + magenta.length() + yellow.length() + black.length() + 6,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        colorInfoView.setText(spannable);
                        infoCard.setVisibility(View.VISIBLE);
                    } else {
                        infoCard.setVisibility(View.GONE);
                    }
                }
            } else {
                // Unit 2: a single hex string with no spans.
                infoTitleView.setText(getString(R.string.color_code_name_, getString(R.string.hex)));
                colorInfoView.setText(rgbToHex(Integer.parseInt(redInput.getText().toString().trim()),
                        Integer.parseInt(greenInput.getText().toString().trim()),
                        Integer.parseInt(blueInput.getText().toString().trim())));
                resultText = colorInfoView.getText().toString().trim();
                infoCard.setVisibility(View.VISIBLE);
            }
        } else {
            infoCard.setVisibility(View.GONE);
        }
        analytics.logEvent("Color Picker", "item_id", String.valueOf(this.selectedUnitId));
    }

    /**
     * Turns a hex code without its leading # into red, green and blue values from 0 to 255 using
     * Color.parseColor. For any string parseColor rejects, it logs the error and returns null, and
     * callers treat null as no color.
     */
    private int[] hexToRgb(String hex) {
        String colorString = "#" + hex;
        // Expand short form (e.g. "abc") to full form ("aabbcc")
        String fullHex = hex.length() == 3
                ? "#" + hex.substring(0, 1) + hex.substring(0, 1) + hex.substring(1, 2) + hex.substring(1, 2)
                + hex.substring(2, 3) + hex.substring(2, 3) : colorString;
        // Example: f0a becomes #ff00aa, giving 255, 0 and 170. Any length other than 3 is passed
        // on unchanged, and forms parseColor does not accept, such as 4 or 5 digits, throw and end
        // in null.
        try {
            int parsedColor = Color.parseColor(fullHex);
            // The shifts and masks take the red, green and blue bytes out of the packed color, and
            // any alpha byte is dropped.
            return new int[]{parsedColor >> 16 & 0xff, parsedColor >> 8 & 0xff, parsedColor & 0xff};
        } catch (Exception e) {
            AppLogger.log("Error in hex to rgb: " + e.toString());
            return null;
        }
    }

    /**
     * Binds layout views to fields. It must run after setContentView and before setupListeners,
     * which uses them.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        navBackButton = findViewById(R.id.ivNavBack);
        shareButton = findViewById(R.id.ivShare);
        settingsButton = findViewById(R.id.ivSettings);
        titleView = findViewById(R.id.tvTitle);
        converterTypeView = findViewById(R.id.tvConverterType);
        hexInput = findViewById(R.id.edtFromHex);
        redInput = findViewById(R.id.edtFromR);
        greenInput = findViewById(R.id.edtFromG);
        blueInput = findViewById(R.id.edtFromB);
        hexInputLayout = findViewById(R.id.layoutInpHex);
        rgbInputLayout = findViewById(R.id.layoutInpRGB);
        infoTitleView = findViewById(R.id.tvInfoTitle);
        colorInfoView = findViewById(R.id.tvColor);
        colorPickerLayout = findViewById(R.id.layoutColorPicker);
        colorPreviewView = findViewById(R.id.viewColor);
        infoCard = findViewById(R.id.cvInfo);
        rootView = findViewById(R.id.layoutRootView);
        admobBannerContainer = findViewById(R.id.layoutBannerAdMob);
        fbBannerContainer = findViewById(R.id.layoutBannerFB);
    }

    /**
     * Copies a color chosen on the saturation/value box into the dialog inputs for the current
     * mode. Units 1 and 3 receive hex, and all others receive three decimal numbers. Watchers are
     * detached during the write, so the picker is not pushed back from its own output.
     */
    private void onPickerColorSelected(int color, String hexValue) {
        if (selectedUnitId != 1 && selectedUnitId != 3) {
            dialogRedInput.removeTextChangedListener(dialogRedWatcher);
            dialogGreenInput.removeTextChangedListener(dialogGreenWatcher);
            dialogBlueInput.removeTextChangedListener(dialogBlueWatcher);
            dialogRedInput.setText("" + Color.red(color));
            dialogGreenInput.setText("" + Color.green(color));
            dialogBlueInput.setText("" + Color.blue(color));
            dialogRedInput.addTextChangedListener(dialogRedWatcher);
            dialogGreenInput.addTextChangedListener(dialogGreenWatcher);
            dialogBlueInput.addTextChangedListener(dialogBlueWatcher);
            // The cursor ends at the end of blue, the last of the three fields.
            dialogBlueInput.setSelection(dialogBlueInput.getText().toString().length());
        } else {
            dialogHexInput.removeTextChangedListener(dialogHexWatcher);
            // Drop the "#" and alpha prefix of the picker's value
            dialogHexInput.setText(hexValue.substring(3).toUpperCase());
            dialogHexInput.setSelection(dialogHexInput.getText().toString().length());
            dialogHexInput.addTextChangedListener(dialogHexWatcher);
        }
    }

    /**
     * Starts loading the com.facebook.ads interstitial only when the remove-ads purchase is not
     * valid, a network is connected and the configured interstitial type is 2.
     */
    private void loadFbInterstitial() {
        if (!billing.isSkuValid("atoz.iap.remove_ads") && networkChecker.isNetworkConnected()
                && prefs.getInterstitialType() != 1 && prefs.getInterstitialType() == 2) {
            fbInterstitial.loadAd();
        }
    }

    /**
     * Converts channels from 0 to 255 into CMYK fractions from 0 to 1. It returns four display
     * strings, each a number followed by a space and its label, and as a side effect writes
     * resultText in the share format. If anything throws, it logs the error and returns null.
     */
    private String[] rgbToCmyk(int red, int green, int blue) {
        double black = 1.0;
        double cyan = 0.0;
        double magenta;
        double yellow;
        try {
            // Pure black is handled on its own because black would be 1 and the divisor 1 - black
            // zero, and 0.0 / 0.0 gives NaN rather than an exception. The result here is C 0, M 0,
            // Y 0, K 1.
            if (red == 0 && green == 0 && blue == 0) {
                magenta = 0.0;
                yellow = 0.0;
            } else {
                double redRatio = 1.0 - red / 255.0;
                double greenRatio = 1.0 - green / 255.0;
                double blueRatio = 1.0 - blue / 255.0;
                // Key is the smallest of the three inverted ratios, and the other channels are
                // scaled by what is left. Example: 128, 64, 0 gives ratios of about 0.498, 0.749
                // and 1. So K is 0.498, C is 0, M is 0.5 and Y is 1.
                black = Math.min(redRatio, Math.min(greenRatio, blueRatio));
                double divisor = 1.0 - black;
                yellow = (blueRatio - black) / divisor;
                magenta = (greenRatio - black) / divisor;
                cyan = (redRatio - black) / divisor;
            }
            // Allows at most four decimals and forces no trailing zeros, so 0.49804 prints as
            // 0.498 and 1.0 as 1. DecimalFormat built this way uses the default locale's symbols
            // and grouping.
            DecimalFormat format = new DecimalFormat();
            format.setMaximumFractionDigits(4);
            format.setMinimumFractionDigits(0);
            resultText = format.format(cyan) + ", " + format.format(magenta) + ", " + format.format(yellow) + ", "
                    + format.format(black)
                    + " (" + getString(R.string.c) + ", "
                    + getString(R.string.m) + ", "
                    + getString(R.string.y) + ", "
                    + getString(R.string.k) + ")";
            return new String[]{format.format(cyan) + " " + getString(R.string.c),
                    format.format(magenta) + " " + getString(R.string.m),
                    format.format(yellow) + " " + getString(R.string.y),
                    format.format(black) + " " + getString(R.string.k)};
        } catch (Exception e) {
            AppLogger.log("Error in rgb to cmyk: " + e.toString());
            return null;
        }
    }

    /**
     * Delegates to Color.RGBToHSV. It fills hue in degrees from 0 up to 360, and saturation and
     * value as fractions from 0 to 1. Example: 0, 0, 255 gives 240, 1 and 1. On an exception it
     * logs and returns null.
     */
    private float[] rgbToHsv(int red, int green, int blue) {
        try {
            float[] hsv = new float[3];
            Color.RGBToHSV(red, green, blue, hsv);
            return hsv;
        } catch (Exception e) {
            AppLogger.log("Error in rgb to hsv: " + e.toString());
            return null;
        }
    }

    /**
     * Formats the color as # plus six upper-case digits, and the mask drops the alpha byte that
     * Color.rgb sets. Example: 255, 128, 0 becomes #FF8000. Returns an empty string if anything
     * throws.
     */
    private String rgbToHex(int red, int green, int blue) {
        try {
            return String.format("#%06X", Color.rgb(red, green, blue) & 0xffffff);
        } catch (Exception e) {
            AppLogger.log("Error in rgb to hex: " + e.toString());
            return "";
        }
    }

    /**
     * Enables the dialog's set button once the active inputs look complete, meaning six or more
     * hex characters, or all three RGB fields non-empty. The click handler itself acts only on
     * exactly six hex digits.
     */
    private void updateSetButtonState(boolean fromHex) {
        if (fromHex) {
            if (dialogHexInput.getText().toString().trim().length() < 6) {
                dialogSetButton.setEnabled(false);
            } else {
                dialogSetButton.setEnabled(true);
            }
        } else if (dialogRedInput.getText().toString().trim().length() != 0
                && dialogGreenInput.getText().toString().trim().length() != 0
                && dialogBlueInput.getText().toString().trim().length() != 0) {
            dialogSetButton.setEnabled(true);
        } else {
            dialogSetButton.setEnabled(false);
        }
    }

    /**
     * Moves the hue bar and the saturation/value box to a color given as a hex code or as three
     * decimal strings. The hex path does nothing when hexToRgb returns null. In the RGB path the
     * strings must parse as integers, and callers pass only non-empty fields.
     */
    private void updatePickerColor(String hex, String red, String green, String blue, boolean fromHex) {
        if (fromHex) {
            int[] rgb = hexToRgb(hex);
            if (rgb != null) {
                try {
                    float[] hsv = rgbToHsv(rgb[0], rgb[1], rgb[2]);
                    if (hsv != null) {
                        try {
                            // The selection callback is detached first, so moving the box does not
                            // call onPickerColorSelected and rewrite the dialog inputs that
                            // started this update. It is restored from the listener field
                            // afterwards.
                            satValBox.setOnColorSelectedListener(null);
                            hueBar.setHue(hsv[0]);
                            // The bar's progress takes the hue truncated to whole degrees, so
                            // 240.7 becomes 240.
                            hueBar.setProgress((int) hsv[0]);
                            // The box is redrawn for the new hue before its saturation and value
                            // are placed on it.
                            satValBox.refreshSatValPicker(hsv[0]);
                            satValBox.setSaturationAndValue(hsv[1], hsv[2]);
                            satValBox.setOnColorSelectedListener(listener);
                        } catch (Exception e) {
                            AppLogger.log("Error in converting inserted color: " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log("Error in converting inserted color: " + e.getMessage());
                }
            }
        } else {
            float[] hsv = rgbToHsv(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
            if (hsv != null) {
                try {
                    satValBox.setOnColorSelectedListener(null);
                    hueBar.setHue(hsv[0]);
                    hueBar.setProgress((int) hsv[0]);
                    satValBox.refreshSatValPicker(hsv[0]);
                    satValBox.setSaturationAndValue(hsv[1], hsv[2]);
                    satValBox.setOnColorSelectedListener(listener);
                } catch (Exception e) {
                    AppLogger.log("Error in converting inserted color: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Paints the swatch with the given color. Resetting the background resource each time replaces
     * the placeholder icon that showUnitDialog installs, and the tint is applied only if the new
     * drawable is a GradientDrawable. A null from hexToRgb leaves the swatch unchanged. In RGB
     * mode the three strings must parse as integers.
     */
    private void updateColorPreview(String hex, String red, String green, String blue, boolean fromHex) {
        int[] rgb;
        if (fromHex) {
            rgb = hexToRgb(hex);
        } else {
            rgb = new int[]{Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue)};
        }
        if (rgb != null) {
            colorPreviewView.setBackgroundResource(R.drawable.draw_color_picker);
            Drawable background = colorPreviewView.getBackground();
            // Alpha is fixed at 255, so the swatch is painted opaque.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(Color.argb(255, rgb[0], rgb[1], rgb[2]));
            }
        }
    }

    /**
     * Sends the input and the stored resultText as plain text through the system share chooser,
     * followed by an app line and a store link built from the package name. While the result card
     * is hidden, nothing is sent and a toast says so.
     */
    private void shareResult() {
        if (infoCard.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // RGB units quote the three typed numbers, while units 1 and 3 quote the hex code
            // after the hash string resource.
            if (selectedUnitId != 1 && selectedUnitId != 3) {
                intent.putExtra(Intent.EXTRA_TEXT,
                        converter.getTitle() + "\n" + redInput.getText().toString().trim() + ", "
                        + greenInput.getText().toString().trim() + ", "
                        + blueInput.getText().toString().trim() + " (" + getString(R.string.r) + ", "
                        + getString(R.string.g) + ", "
                        + getString(R.string.b) + ") = " + resultText + "\n\n"
                        + getString(R.string.converted_using_app_)
                        + "\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            } else {
                intent.putExtra(Intent.EXTRA_TEXT,
                        converter.getTitle() + "\n" + getString(R.string.hash_) + hexInput.getText().toString().trim()
                        + " = " + resultText + "\n\n" + getString(R.string.converted_using_app_)
                        + "\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            }
            startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
        } else {
            Toast.makeText(this, getString(R.string.nothing_to_share_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Network 1 uses the Google Mobile Ads SDK and retries on failure. Up to
     * getAdCountBannerAMTrySmart it requests SMART_BANNER, then plain BANNER, until
     * getAdCountBannerAMTryFailure is reached. Example: smart 2 and max 4 give attempts 1 and 2 as smart,
     * 3 and 4 as banner, and no fifth. Network 2 uses com.facebook.ads and shows its container
     * only once the ad loads, with no retry. Any other value, no connection, banners disabled, or
     * the remove-ads purchase hides both containers.
     */
    private void loadBannerAd(final int attempt) {
        if (!billing.isSkuValid("atoz.iap.remove_ads")) {
            if (networkChecker.isNetworkConnected()) {
                if (prefs.getBannerAdCnv() == 1) {
                    if (prefs.getBannerTypeCnv() == 1) {
                        admobBannerContainer.setVisibility(View.VISIBLE);
                        // A new AdView is built on every attempt, so each retry picks its size
                        // afresh from the attempt number.
                        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                        // onCreate passes 1 for the first attempt, and each failure callback
                        // passes the next number.
                        if (attempt <= prefs.getAdCountBannerAMTrySmart()) {
                            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        } else {
                            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        }
                        adView.setAdUnitId(getString(R.string.ad_id_banner_am_cnv));
                        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                super.onAdFailedToLoad(error);
                                admobBannerContainer.setVisibility(View.GONE);
                                // Retry with the next attempt until the configured maximum
                                if (attempt < prefs.getAdCountBannerAMTryFailure()) {
                                    loadBannerAd(attempt + 1);
                                }
                            }
                        });
                        AppUtils.centerAdView(admobBannerContainer, adView);
                        adView.loadAd(new AdRequest.Builder().build());
                    } else if (prefs.getBannerTypeCnv() == 2) {
                        // Held in fbBannerAd so onDestroy can destroy it. The view is added to its
                        // container before loading, and the container's visibility follows the
                        // load result.
                        fbBannerAd = new AdView(this,
                                getString(R.string.ad_id_banner_fb_cnv), AdSize.BANNER_HEIGHT_50);
                        fbBannerContainer.addView(fbBannerAd);
                        AdListener adListener = new AdListener() {
                            @Override
                            public void onAdClicked(Ad ad) {}

                            @Override
                            public void onAdLoaded(Ad ad) {
                                fbBannerContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Ad ad, AdError error) {
                                fbBannerContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {}
                        };
                        fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(adListener).build());
                    } else {
                        admobBannerContainer.setVisibility(View.GONE);
                        fbBannerContainer.setVisibility(View.GONE);
                    }
                } else {
                    admobBannerContainer.setVisibility(View.GONE);
                    fbBannerContainer.setVisibility(View.GONE);
                }
            } else {
                admobBannerContainer.setVisibility(View.GONE);
                fbBannerContainer.setVisibility(View.GONE);
            }
        } else {
            admobBannerContainer.setVisibility(View.GONE);
            fbBannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an interstitial once prefs.getAdCountInterstitial has reached the configured interval,
     * and an interval of 0 turns them off. The counter is raised by each unit change in
     * showUnitDialog and goes back to 0 only when an ad is actually shown. Example: with interval
     * 3, after three unit changes the next back press shows an ad if one is loaded. Type 1 uses
     * the Google Mobile Ads interstitial from onCreate, and type 2 uses the com.facebook.ads one.
     */
    private void showInterstitialAd() {
        if (!billing.isSkuValid("atoz.iap.remove_ads") && prefs.getAdIntervalInterstitial() != 0
                && prefs.getAdCountInterstitial() >= prefs.getAdIntervalInterstitial() && networkChecker.isNetworkConnected()) {
            if (prefs.getInterstitialType() == 1) {
                if (admobInterstitial != null) {
                    prefs.setAdCountInterstitial(0);
                    admobInterstitial.show(this);
                }
            } else if (prefs.getInterstitialType() == 2 && fbInterstitial.isAdLoaded()) {
                prefs.setAdCountInterstitial(0);
                fbInterstitial.show();
            }
        }
    }

    /**
     * Cancels the previous toast first, so repeated invalid-input messages replace each other
     * instead of queueing.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the hex field for units 1 and 3 and the RGB fields otherwise, then clears all four
     * inputs. Each setText fires that field's watcher, so convert runs, finds the inputs
     * incomplete and hides the result card.
     */
    private void resetInputs() {
        if (selectedUnitId != 1 && selectedUnitId != 3) {
            hexInputLayout.setVisibility(View.GONE);
            rgbInputLayout.setVisibility(View.VISIBLE);
        } else {
            hexInputLayout.setVisibility(View.VISIBLE);
            rgbInputLayout.setVisibility(View.GONE);
        }
        hexInput.setText("");
        blueInput.setText("");
        greenInput.setText("");
        redInput.setText("");
    }

    /**
     * Request code 101 is the settings screen opened from onClick. On return the activity is
     * recreated if the converter is still enabled, and otherwise closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            if (billing.isConverterEnabled(converter.getType())) {
                recreate();
            } else {
                finish();
            }
        }
    }

    /**
     * When the rate prompt is due, the dialog is shown and this back press does not leave the
     * activity. Otherwise an interstitial may be shown before the normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (prefs.isShowRateNow() && prefs.getRateNowCounter() >= prefs.getRateNowInterval()) {
            RateDialog.showRateDialog(this);
        } else {
            showInterstitialAd();
            super.onBackPressed();
        }
    }

    /**
     * Dispatches clicks for the views registered in setupListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivNavBack:
                onBackPressed();
                break;
            case R.id.ivSettings:
                startActivityForResult(new Intent(this, SettingsActivity.class), 101);
                break;
            case R.id.ivShare:
                AppUtils.hideKeyboard(this, view);
                analytics.logEvent("share", "content_type", "Share Converter");
                shareResult();
                break;
            case R.id.layoutColorPicker:
                // From Nougat on, the picker dialog is refused in multi-window mode with a
                // snackbar instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!isInMultiWindowMode()) {
                        showColorPickerDialog();
                        break;
                    }
                    AppUtils.showSnackbar(this, rootView, getString(R.string.multi_window_message_feature));
                    break;
                }
                // Versions before Nougat have no multi-window check and always open the picker.
                showColorPickerDialog();
                break;
            case R.id.tvConverterType:
                showUnitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen, reads the converter and unit from the intent, then starts the ads. The
     * converter must come from the objConverter extra, and without it the activity shows an error,
     * finishes and returns early. The unit comes from the unitId extra when that is present, and
     * otherwise from the unit stored for the converter type.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Added before super.onCreate and setContentView. applyToolbarPadding later offsets
            // the toolbar for the status bar that now overlaps the layout.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_color_cnv);
        // The completion callback is empty, and the ad requests below do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {}
        });
        analytics = new AnalyticsHelper(this);
        billing = new ConverterDatabase(this);
        prefs = new AppPreferences(this);
        networkChecker = new NetworkChecker(this);
        // Order matters here: views are bound before listeners are attached and before the toolbar
        // is padded.
        initViews();
        setupListeners();
        applyToolbarPadding();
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
        titleView.setText(converter.getTitle());
        // An empty unit list ends the activity with a message naming the converter.
        units = billing.getUnits(converter.getType(), false);
        if (units.size() > 0) {
            if (getIntent() == null || !getIntent().hasExtra("unitId")) {
                // The first stored unit id for this converter type becomes the selection, and its
                // label is looked up in units.
                this.selectedUnitId = billing.getConverterUnitIds(converter.getType())[0];
                for (UnitItem unit : units) {
                    if (unit.getUnitId() == this.selectedUnitId) {
                        converterTypeView.setText(unit.getLabel());
                        break;
                    }
                }
                // Saved unit no longer available: fall back to the first one
                if (converterTypeView.getText().toString().isEmpty()) {
                    converterTypeView.setText(units.get(0).getLabel());
                    this.selectedUnitId = units.get(0).getUnitId();
                    // Stores the fallback id for this converter type through setConverterUnits.
                    billing.setConverterUnits(converter.getType(), this.selectedUnitId, this.selectedUnitId);
                }
            } else if ((this.selectedUnitId = getIntent().getIntExtra("unitId", 0)) == 0) {
                // A unitId of 0, which getIntExtra returns when it cannot read the extra as an
                // int, is treated as an error.
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The chosen id's label is shown, then the id is stored for this converter type.
                for (UnitItem unit : units) {
                    if (unit.getUnitId() == this.selectedUnitId) {
                        converterTypeView.setText(unit.getLabel());
                    }
                }
                billing.setConverterUnits(converter.getType(), this.selectedUnitId, this.selectedUnitId);
            }
        } else {
            Toast.makeText(this, getString(R.string.enable_sub_converters_message, converter.getTitle()),
                    Toast.LENGTH_LONG).show();
            finish();
        }
        // Runs once selectedUnitId is settled, so the matching input layout is shown.
        resetInputs();
        // Typeface for the label spans that convert builds.
        customTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_sanfranciscodisplay_medium));
        // Created here and loaded later only through loadFbInterstitial.
        fbInterstitial = new InterstitialAd(this, getString(R.string.ad_id_interstitial_fb));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The Google Mobile Ads interstitial is requested here without the purchase or network
        // checks. showInterstitialAd applies those checks before showing it.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.ad_id_interstitial_am),
                adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                admobInterstitial = null;
                AppLogger.log("Ads Error " + error.toString());
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                admobInterstitial = interstitialAd;
            }
        });
        // An interval of 0 means interstitials are off, so this load is skipped.
        if (prefs.getAdIntervalInterstitial() != 0) {
            loadFbInterstitial();
        }
        // Banner loading starts at attempt 1, the first step of the retry sequence described on
        // loadBannerAd.
        loadBannerAd(1);
    }

    /**
     * Releases the com.facebook.ads banner and interstitial when they were created.
     */
    @Override
    protected void onDestroy() {
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Re-applies the toolbar padding, which depends on multi-window mode, and logs whether the
     * mode was entered or left.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        analytics.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "Color Converter");
        applyToolbarPadding();
    }

    /**
     * Logs an event under the converter's title each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        analytics.logEvent(converter.getTitle(), "", "");
    }

    /**
     * Builds a fresh picker dialog each time and rebinds the dialog fields to its views. The
     * dialog shows hex input for units 1 and 3 and RGB inputs otherwise, and starts from the main
     * screen's color when that input is complete. Typing in the dialog moves the picker, picking
     * in the box rewrites the dialog inputs, and the set button copies the result to the main
     * inputs and converts.
     */
    void showColorPickerDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        dialog.setContentView(R.layout.layout_dialog_color_picker);
        dialogHexInput = dialog.findViewById(R.id.edtCpHex);
        LinearLayout hexLayout = dialog.findViewById(R.id.layoutCpHex);
        dialogRedInput = dialog.findViewById(R.id.edtCpR);
        dialogGreenInput = dialog.findViewById(R.id.edtCpG);
        dialogBlueInput = dialog.findViewById(R.id.edtCpB);
        LinearLayout rgbLayout = dialog.findViewById(R.id.layoutCpRgb);
        satValBox = dialog.findViewById(R.id.satValBox);
        hueBar = dialog.findViewById(R.id.hueBar);
        dialogSetButton = dialog.findViewById(R.id.tvSet);
        TextView cancelButton = dialog.findViewById(R.id.tvCancel);
        // RGB mode seeds the picker only when all three main fields are filled.
        if (selectedUnitId != 1 && selectedUnitId != 3) {
            hexLayout.setVisibility(View.GONE);
            rgbLayout.setVisibility(View.VISIBLE);
            if (!redInput.getText().toString().trim().isEmpty() && !greenInput.getText().toString().trim().isEmpty()
                    && !blueInput.getText().toString().trim().isEmpty()) {
                updatePickerColor("", redInput.getText().toString().trim(), greenInput.getText().toString().trim(),
                        blueInput.getText().toString().trim(), false);
            }
        } else {
            hexLayout.setVisibility(View.VISIBLE);
            rgbLayout.setVisibility(View.GONE);
            // Hex mode seeds the picker only from 3- or 6-digit codes, which hexToRgb expands or
            // parses directly.
            if (hexInput.getText().toString().trim().length() == 3 || hexInput.getText().toString().trim().length() == 6) {
                updatePickerColor(hexInput.getText().toString().trim(), "", "", "", true);
            }
        }
        // Keeps the set button state current and moves the picker once six digits are present.
        // Invalid characters are filtered the same way as in the main hex watcher.
        dialogHexWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSetButtonState(true);
                // Only exactly six digits update the picker, and shorter codes wait.
                if (editable.length() == 6) {
                    updatePickerColor(
                            dialogHexInput.getText().toString().trim(), "", "", "", true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Same last-character check as the main hex field, with the corrected text
                    // written while this watcher is detached.
                    if (!dialogHexInput.getText().toString().trim().equals("")) {
                        String lastChar = s.subSequence(s.length() - 1, s.length()).toString();
                        // Strip any character that is not a hex digit
                        if (!"0123456789abcdefABCDEF".contains(lastChar)) {
                            String filtered = dialogHexInput.getText().toString().trim()
                                    .replace(lastChar, "");
                            dialogHexInput
                                    .removeTextChangedListener(dialogHexWatcher);
                            dialogHexInput.setText(filtered);
                            dialogHexInput
                                    .addTextChangedListener(dialogHexWatcher);
                            dialogHexInput.setSelection(dialogHexInput.getText().toString().trim().length());
                            showToast(getString(R.string.invalid_char_error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Validates the red field and refreshes the picker after a 200 ms pause in typing. Each
        // dialog RGB watcher owns a Handler created on the main thread when the dialog is built,
        // so the three delays run independently.
        dialogRedWatcher = new TextWatcher() {
            Handler handler = new Handler();

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Posted runnables are queued as messages with what 0, so this drops the
                    // refresh still pending from the previous keystroke. Example: typing 1, 2, 8
                    // quickly refreshes the picker once, 200 ms after the 8.
                    this.handler.removeMessages(0);
                    if (editable.toString().length() > 0 && Integer.parseInt(editable.toString()) > 255) {
                        dialogRedInput.setText("");
                        showToast(getString(R.string.invalid_rgb_message));
                    } else {
                        if (editable.length() > 0) {
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked when the runnable runs, not when it was posted, so
                                    // it sees the fields as they are at that moment.
                                    if (!dialogRedInput.getText().toString().isEmpty()
                                            && !dialogGreenInput.getText().toString().isEmpty()
                                            && !dialogBlueInput.getText().toString().isEmpty()) {
                                        updatePickerColor("",
                                                dialogRedInput.getText().toString().trim(),
                                                dialogGreenInput.getText().toString().trim(),
                                                dialogBlueInput.getText().toString().trim(), false);
                                    }
                                }
                            }, 200L);
                        }
                        // A three-digit value moves focus to green, as in the main red field.
                        if (editable.length() >= 3) {
                            dialogGreenInput.requestFocus();
                            dialogGreenInput.setSelection(dialogGreenInput.getText().toString().length());
                        }
                    }
                    // Runs on every edit, including after a rejected value is cleared, so the set
                    // button follows the fields.
                    updateSetButtonState(false);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // Same as the red watcher, with its own handler, and it moves focus to blue at three
        // digits.
        dialogGreenWatcher = new TextWatcher() {
            Handler handler = new Handler();

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    this.handler.removeMessages(0);
                    if (editable.toString().length() > 0 && Integer.parseInt(editable.toString()) > 255) {
                        dialogGreenInput.setText("");
                        showToast(getString(R.string.invalid_rgb_message));
                    } else {
                        if (editable.length() > 0) {
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!dialogRedInput.getText().toString().isEmpty()
                                            && !dialogGreenInput.getText().toString().isEmpty()
                                            && !dialogBlueInput.getText().toString().isEmpty()) {
                                        updatePickerColor("",
                                                dialogRedInput.getText().toString().trim(),
                                                dialogGreenInput.getText().toString().trim(),
                                                dialogBlueInput.getText().toString().trim(), false);
                                    }
                                }
                            }, 200L);
                        }
                        if (editable.length() >= 3) {
                            dialogBlueInput.requestFocus();
                            dialogBlueInput.setSelection(dialogBlueInput.getText().toString().length());
                        }
                    }
                    updateSetButtonState(false);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // Same validation and delayed picker refresh. Blue is the last field, so focus stays here.
        dialogBlueWatcher = new TextWatcher() {
            Handler handler = new Handler();

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    this.handler.removeMessages(0);
                    if (editable.toString().length() > 0 && Integer.parseInt(editable.toString()) > 255) {
                        dialogBlueInput.setText("");
                        showToast(getString(R.string.invalid_rgb_message));
                    } else if (editable.length() > 0) {
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!dialogRedInput.getText().toString().isEmpty()
                                        && !dialogGreenInput.getText().toString().isEmpty()
                                        && !dialogBlueInput.getText().toString().isEmpty()) {
                                    updatePickerColor("",
                                            dialogRedInput.getText().toString().trim(),
                                            dialogGreenInput.getText().toString().trim(),
                                            dialogBlueInput.getText().toString().trim(), false);
                                }
                            }
                        }, 200L);
                    }
                    updateSetButtonState(false);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        dialogHexInput.addTextChangedListener(dialogHexWatcher);
        dialogRedInput.addTextChangedListener(dialogRedWatcher);
        dialogGreenInput.addTextChangedListener(dialogGreenWatcher);
        dialogBlueInput.addTextChangedListener(dialogBlueWatcher);
        // Stored in the field so updatePickerColor can restore it after detaching it.
        listener = new SatValPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, String hexValue) {
                onPickerColorSelected(color, hexValue);
            }
        };
        // Moving the hue bar redraws the saturation/value box for the new hue.
        hueListener = new HuePicker.OnHuePickedListener() {
            @Override
            public void onPicked(float hue) {
                satValBox.refreshSatValPicker(hue);
            }
        };
        satValBox.setOnColorSelectedListener(listener);
        hueBar.setOnHuePickedListener(hueListener);
        dialogSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // RGB mode needs all three dialog fields filled, and hex mode needs exactly six
                // digits. Otherwise the click does nothing and the dialog stays open.
                int currentUnitId = selectedUnitId;
                if (currentUnitId != 1 && currentUnitId != 3) {
                    if (dialogRedInput.getText().toString().trim().length() != 0
                            && dialogGreenInput.getText().toString().trim().length() != 0
                            && dialogBlueInput.getText().toString().trim().length() != 0) {
                        updateColorPreview("", dialogRedInput.getText().toString().trim(),
                                dialogGreenInput.getText().toString().trim(),
                                dialogBlueInput.getText().toString().trim(), false);
                        // Copy the picked values without triggering the input watchers
                        redInput.removeTextChangedListener(redWatcher);
                        greenInput.removeTextChangedListener(greenWatcher);
                        blueInput.removeTextChangedListener(blueWatcher);
                        redInput.setText(dialogRedInput.getText().toString().trim());
                        greenInput.setText(dialogGreenInput.getText().toString().trim());
                        blueInput.setText(dialogBlueInput.getText().toString().trim());
                        blueInput.setSelection(blueInput.getText().toString().trim().length());
                        // convert is called directly because the watchers that would call it are
                        // detached. It runs before they are reattached, so the conversion happens
                        // once.
                        convert(false);
                        redInput.addTextChangedListener(redWatcher);
                        greenInput.addTextChangedListener(greenWatcher);
                        blueInput.addTextChangedListener(blueWatcher);
                        dialog.dismiss();
                    }
                } else if (dialogHexInput.getText().toString().trim().length() == 6) {
                    updateColorPreview(dialogHexInput.getText().toString().trim(), "", "", "", true);
                    hexInput.removeTextChangedListener(hexWatcher);
                    hexInput.setText(dialogHexInput.getText().toString().trim());
                    hexInput.setSelection(hexInput.getText().toString().trim().length());
                    // Same pattern for hex: write with the watcher detached, convert once, then
                    // reattach.
                    convert(true);
                    hexInput.addTextChangedListener(hexWatcher);
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });
        // The back key can dismiss the dialog, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Lists the converter's units in a searchable dialog, with the current unit marked and
     * scrolled into view. Choosing a unit switches selectedUnitId, clears the inputs and resets
     * the swatch to its placeholder icon. It also stores the choice for the converter type and
     * counts toward the next interstitial.
     */
    void showUnitDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        dialog.setContentView(R.layout.layout_dialog_list_with_search);
        EditText searchInput = dialog.findViewById(R.id.edtSearch);
        ListView listView = dialog.findViewById(R.id.lvItems);
        ImageView closeButton = dialog.findViewById(R.id.ivClose);
        searchInput.setHint(R.string.search_converter_type);
        int selectedIndex = -1;
        // Sets the selected flag only on the item whose id matches and remembers its index. The
        // flags live on the shared units list.
        if (units.size() > 0) {
            for (int index = 0; index < units.size(); index++) {
                if (units.get(index).getUnitId() == selectedUnitId) {
                    units.get(index).setSelected(true);
                    selectedIndex = index;
                } else {
                    units.get(index).setSelected(false);
                }
            }
        }
        // Copied into an effectively final local so the runnable can read it.
        int selectedPosition = selectedIndex;
        // Scrolling is posted, so it runs after this method has set the adapter and the list has
        // had a chance to lay out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (selectedPosition != -1) {
                    listView.setSelection(selectedPosition);
                }
            }
        });
        if (units.size() > 0) {
            unitAdapter = new UnitAdapter(this, units, converter.getType());
            listView.setAdapter(unitAdapter);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters the current adapter, and clearing the text replaces it
                // with a new adapter over the full list.
                if (s.length() > 0) {
                    if (unitAdapter != null) {
                        unitAdapter.getFilter().filter(s);
                    }
                } else {
                    unitAdapter = new UnitAdapter(ColorCnvActivity.this, units, converter.getType());
                    listView.setAdapter(unitAdapter);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Each unit change raises the counter that showInterstitialAd compares with the
                // interval.
                prefs.setAdCountInterstitial(prefs.getAdCountInterstitial() + 1);
                // The position is looked up in the adapter's filtered list, matching the rows
                // shown after a search.
                UnitItem selectedItem = unitAdapter.getFilteredUnits().get(position);
                selectedUnitId = selectedItem.getUnitId();
                // Runs after the new id is set, so the input layout matches the new unit.
                resetInputs();
                converterTypeView.setText(selectedItem.getLabel());
                // The swatch goes back to the placeholder icon, and updateColorPreview restores
                // the tinted background on the next valid input.
                colorPreviewView.setBackgroundResource(R.drawable.ic_color_picker);
                billing.setConverterUnits(converter.getType(), selectedUnitId,
                        selectedUnitId);
                // The logged text includes the resultText left from earlier, since resetInputs
                // hides the card without clearing resultText.
                analytics.logEvent("Change Unit", "Unit Changed",
                        converterTypeView.getText().toString().trim() + " : " + resultText);
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }
}
