/*
 * Robolectric tests for the common converter screen, run against the real database and real
 * intents. Each test seeds the database (setConverterUnits stores a converter's from and to unit
 * ids, setUnitStatus enables or disables a unit), opens the screen through open, acts the way a
 * user does and idles the main looper before asserting. The helpers text, type and pick hide the
 * view lookups, and assertValue compares numbers with a relative tolerance. Several checks read
 * the database back after a UI action, showing that the screen stores the chosen pair at once.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CommonCnvTest {

    /**
     * The test application context; the database helper built on it seeds the data and reads back
     * what the screen saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConverterDatabase db = new ConverterDatabase(context);

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private CommonCnvActivity open(int converterId, Integer unitId) throws Exception {
        // Goes through createConverterIntent, so the converter's type picks the screen, and the
        // cast below fails for a type that opens another screen.
        Intent intent = AppUtils.createConverterIntent(context, db.getConverterById(converterId));
        if (unitId != null) {
            // Optional preselected unit; the first test shows it becomes the from unit and is
            // saved.
            intent.putExtra("unitId", unitId.intValue());
        }
        CommonCnvActivity screen = (CommonCnvActivity) StartApp.start(intent);
        // Lets work that the activity posted while starting run before the caller inspects any
        // view.
        looper().idle();
        return screen;
    }

    private static String text(CommonCnvActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into a field as the user does: the field takes focus, then the text changes. */
    private static void type(CommonCnvActivity screen, int id, String value) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(value);
    }

    private static void assertValue(String what, double expected, String actual) {
        assertFalse(what + " is empty", actual.isEmpty());
        // The tolerance is relative, 1e-9 of the expected value, for example 1e-6 around 1000, so
        // an expected 0 demands an exact match. The emptiness check comes first so an empty field
        // fails with its name rather than a NumberFormatException from parseDouble.
        assertEquals(what, expected, Double.parseDouble(actual), Math.abs(expected) * 1e-9);
    }

    /** Opens the unit picker of one side, optionally searches, and taps the named unit. */
    private static ListView pick(CommonCnvActivity screen, int labelId, String search, String unit) throws Exception {
        // The tap opens the picker, which is the latest dialog shown.
        screen.findViewById(labelId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvItems);
        if (search != null) {
            // Count before filtering; the wait below lasts until the filtered list's count differs
            // from it.
            int before = list.getAdapter().getCount();
            ((EditText) dialog.findViewById(R.id.edtSearch)).setText(search);
            Helpers.waitFor(() -> list.getAdapter().getCount() != before);
        }
        looper().idle();
        if (unit != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((UnitItem) list.getAdapter().getItem(i)).getLabel().equals(unit)) {
                    // Clicks the row by position with a null view; the picker must then have
                    // closed.
                    list.performItemClick(null, i, i);
                    looper().idle();
                    assertFalse(dialog.isShowing());
                    return list;
                }
            }
            // Reached only when no row's label matches exactly.
            fail(unit + " not listed");
        }
        return list;
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void homeCardOpensWithTitleAndSavedOrPreselectedUnits() throws Exception {
        // Seeds converter 4 with unit ids 2 and 1, which the case table labels Celsius to
        // Fahrenheit; the fourth Home card later shows 100 turning into 212.
        db.setConverterUnits(4, 2, 1);
        HomeActivity home = HomeTest.startHome();
        GridView grid = home.findViewById(R.id.gvConverter);
        // The first card opens Length with its default pair, Kilometer to Mile.
        grid.getChildAt(0).findViewById(R.id.cvConverter).performClick();
        CommonCnvActivity screen = (CommonCnvActivity) StartApp.start(shadowOf(home).getNextStartedActivity());
        assertEquals("Length", text(screen, R.id.tvTitle));
        assertEquals("Kilometer", text(screen, R.id.tvFromUnit));
        assertEquals("Mile", text(screen, R.id.tvToUnit));
        // results are written with a point in a language that writes decimals with a comma
        type(screen, R.id.edtToValue, "1");
        // Typing into the to field converts backward: 1 Mile is exactly 1.609344 Kilometer, and a
        // comma would fail this string match.
        assertEquals("1.609344", text(screen, R.id.edtFromValue));
        grid.getChildAt(3).findViewById(R.id.cvConverter).performClick();
        screen = (CommonCnvActivity) StartApp.start(shadowOf(home).getNextStartedActivity());
        type(screen, R.id.edtFromValue, "100");
        assertEquals("212", text(screen, R.id.edtToValue));

        // a unit preselected (as the Home search does) becomes the from unit and the saved pair
        screen = open(1, 3);
        assertEquals("Meter", text(screen, R.id.tvFromUnit));
        assertEquals("Kilometer", text(screen, R.id.tvToUnit));
        // With no unit id the screen opens on the pair saved just before, which shows that the
        // preselection was stored.
        screen = open(1, null);
        assertEquals("Meter", text(screen, R.id.tvFromUnit));
        assertEquals("Kilometer", text(screen, R.id.tvToUnit));
    }

    @Test
    public void eachFamilyConvertsRealValuesBothWays() throws Exception {
        // converter id, from unit id, to unit id, value typed in the from field, expected in the to field
        Object[][] cases = {
                {1, 1, 3, "1", 1000.0, "Kilometer", "Meter"},
                {3, 2, 1, "1", 0.45359237, "Pound", "Kilogram"},
                {4, 2, 1, "100", 212.0, "Celsius", "Fahrenheit"},
                {5, 21, 2, "1", 3.785411784, "Gallon (US)", "Liter"},
                {13, 14, 12, "1", 1024.0, "Gigabyte", "Megabyte"},
                {14, 2, 7, "10", 23.5214583, "Mile per gallon (US)", "Liter per 100 kilometers"},
                {15, 4, 7, "1", 86400.0, "Day", "Second"},
                {16, 2, 1, "1", 1000.0, "Kiloampere", "Ampere"},
                {17, 4, 1, "1", 1000.0, "Gram per cubic centimeter", "Kilogram per cubic meter"},
                {19, 9, 8, "1", 100.0, "Bar", "Kilopascal"},
        };
        // Each row seeds its pair, checks both labels, converts forward, then types the shown
        // result into the to field and expects the starting value back.
        for (Object[] c : cases) {
            db.setConverterUnits((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            CommonCnvActivity screen = open((Integer) c[0], null);
            String what = screen.converter.getTitle() + ": " + c[5] + " to " + c[6];
            assertEquals(what, c[5], text(screen, R.id.tvFromUnit));
            assertEquals(what, c[6], text(screen, R.id.tvToUnit));
            type(screen, R.id.edtFromValue, (String) c[3]);
            assertValue(what, (Double) c[4], text(screen, R.id.edtToValue));
            // The shown result may be rounded, so the reverse trip is compared with assertValue's
            // tolerance, not exact text.
            type(screen, R.id.edtToValue, text(screen, R.id.edtToValue));
            assertValue(what + " back", Double.parseDouble((String) c[3]), text(screen, R.id.edtFromValue));
        }
    }

    @Test
    public void unparseablePartialEntryBlanksTheOtherFieldAndBothKeepConverting() throws Exception {
        db.setConverterUnits(1, 1, 3);
        CommonCnvActivity screen = open(1, null);
        type(screen, R.id.edtFromValue, "5");
        // "-." is an allowed partial entry that does not parse as a number; the other field is
        // blanked, not left with the earlier 5000.
        type(screen, R.id.edtFromValue, "-.");
        assertEquals("", text(screen, R.id.edtToValue));
        type(screen, R.id.edtToValue, "2000");
        // 2000 Meter gives 2 Kilometer, written without a trailing ".0".
        assertEquals("2", text(screen, R.id.edtFromValue));
        type(screen, R.id.edtToValue, "-.");
        assertEquals("", text(screen, R.id.edtFromValue));
        type(screen, R.id.edtFromValue, "3");
        // After a blank, the from field still converts: 3 Kilometer is 3000 Meter.
        assertEquals("3000", text(screen, R.id.edtToValue));
    }

    @Test
    public void everyUnitOfEveryTableHasAFactor() throws Exception {
        CommonCnvActivity screen = open(1, null);
        // convertValue is private, so reflection calls it with converter type, value and from and
        // to labels; changing its parameters makes this lookup throw NoSuchMethodException.
        Method convert = CommonCnvActivity.class.getDeclaredMethod("convertValue", int.class, double.class, String.class, String.class);
        convert.setAccessible(true);
        int tables = 0;
        for (Converter converter : db.getConverters(true)) {
            int type = converter.getType();
            // Skips types 9 to 12, which createConverterIntent sends to their own screens, and
            // type 7, the number systems tested separately.
            if (type == 7 || (type >= 9 && type <= 12)) {
                continue;
            }
            ArrayList<UnitItem> units = db.getUnits(type, true);
            Set<String> names = new HashSet<>();
            for (UnitItem unit : units) {
                // Labels must be unique within a table, since convertValue receives units by
                // label.
                assertTrue(converter.getTitle() + " repeats " + unit.getLabel(), names.add(unit.getLabel()));
                assertFalse(unit.getLabel().contains("'"));
                // Converts 2 of each unit into the table's first unit; an empty result means that
                // label has no factor.
                String result = (String) convert.invoke(screen, type, 2.0, unit.getLabel(), units.get(0).getLabel());
                assertFalse(converter.getTitle() + ": " + unit.getLabel(), result.isEmpty());
            }
            tables++;
        }
        // 22 tables with factors; adding or removing one changes this count.
        assertEquals(22, tables);
    }

    @Test
    public void unitPickerListsEnabledUnitsFiltersPicksAndSwapsSides() throws Exception {
        db.setUnitStatus(1, 5, false); // Foot
        CommonCnvActivity screen = open(1, null);
        type(screen, R.id.edtFromValue, "1");

        ListView list = pick(screen, R.id.tvFromUnit, null, null);
        // 68 Length units remain with Foot disabled, and row 0 reports selected.
        assertEquals(68, list.getAdapter().getCount());
        assertTrue(((UnitItem) list.getAdapter().getItem(0)).isSelected());
        // Yard before Centimeter shows the list keeps the table order, not alphabetical order.
        assertEquals("Yard", ((UnitItem) list.getAdapter().getItem(3)).getLabel());
        assertEquals("Centimeter", ((UnitItem) list.getAdapter().getItem(4)).getLabel());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();

        // the common converters match the start of the unit name
        list = pick(screen, R.id.tvFromUnit, "kilo", "Kiloyard");
        // "kilo" leaves 2 rows, matching the start of the name regardless of case, as with
        // Kiloyard.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kiloyard", text(screen, R.id.tvFromUnit));
        // The to value is worked out again from the 1 typed earlier: 1 Kiloyard is 914.4 m and 1
        // Mile is 1609.344 m.
        assertValue("recomputed", 914.4 / 1609.344, text(screen, R.id.edtToValue));
        // The new from unit's id, 19, is saved at once.
        assertEquals(19, db.getConverterUnitIds(1)[0]);

        // the other side's unit trades places
        pick(screen, R.id.tvToUnit, null, "Kiloyard");
        // Choosing the from side's unit on the to side swaps the two, so Mile moves to the from
        // side and the result becomes 1609.344 / 914.4.
        assertEquals("Mile", text(screen, R.id.tvFromUnit));
        assertEquals("Kiloyard", text(screen, R.id.tvToUnit));
        assertValue("recomputed", 1609.344 / 914.4, text(screen, R.id.edtToValue));
        assertEquals(2, db.getConverterUnitIds(1)[0]);
        assertEquals(19, db.getConverterUnitIds(1)[1]);
    }

    @Test
    public void swapButtonSwapsUnitsAndSavesThePair() throws Exception {
        CommonCnvActivity screen = open(1, null);
        type(screen, R.id.edtFromValue, "1");
        screen.findViewById(R.id.fabSwap).performClick();
        // Gives the swap's delayed work a second to run; the button is clickable again afterwards,
        // checked last.
        looper().idleFor(Duration.ofSeconds(1));
        assertEquals("Mile", text(screen, R.id.tvFromUnit));
        assertEquals("Kilometer", text(screen, R.id.tvToUnit));
        // The typed value stays in the from field and the to value follows the swapped pair: 1
        // Mile is 1.609344 Kilometer.
        assertEquals("1", text(screen, R.id.edtFromValue));
        assertValue("swapped", 1.609344, text(screen, R.id.edtToValue));
        assertEquals(2, db.getConverterUnitIds(1)[0]);
        assertEquals(1, db.getConverterUnitIds(1)[1]);
        assertTrue(screen.findViewById(R.id.fabSwap).isClickable());
    }

    @Test
    public void numberSystemsConvertBothWaysAndDropInvalidDigits() throws Exception {
        CommonCnvActivity screen = open(7, null);
        // Number systems hide the swap button.
        assertEquals(View.GONE, screen.findViewById(R.id.fabSwap).getVisibility());
        assertEquals("Binary", text(screen, R.id.tvFromUnit));
        String[] bases = {"Octal", "Decimal", "Duodecimal", "Hexadecimal"};
        // 11010 in binary is 26; these arrays hold 26 and 15 written in each base, and invalid
        // holds one digit each base cannot take, such as 8 in octal and g in hexadecimal.
        String[] of26 = {"32", "26", "22", "1a"};
        String[] fifteen = {"17", "15", "13", "f"};
        String[] invalid = {"8", "a", "c", "g"};
        for (int i = 0; i < bases.length; i++) {
            pick(screen, R.id.tvToUnit, null, bases[i]);
            type(screen, R.id.edtFromValue, "11010");
            assertEquals(bases[i], of26[i], text(screen, R.id.edtToValue));
            type(screen, R.id.edtToValue, fifteen[i]);
            assertEquals(bases[i], "1111", text(screen, R.id.edtFromValue));

            ((EditText) screen.findViewById(R.id.edtToValue)).append(invalid[i]);
            assertEquals(bases[i], fifteen[i], text(screen, R.id.edtToValue));
        }
        Toast before = ShadowToast.getLatestToast();
        ((EditText) screen.findViewById(R.id.edtFromValue)).append("2");
        assertEquals("1111", text(screen, R.id.edtFromValue));
        assertNotSame(before, ShadowToast.getLatestToast());
        assertEquals(screen.getString(R.string.invalid_char_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accuracyDialogRoundsResultsAndPersists() throws Exception {
        CommonCnvActivity screen = open(1, null);
        type(screen, R.id.edtFromValue, "1");
        // The default precision shows 15 decimals here.
        assertEquals("0.621371192237334", text(screen, R.id.edtToValue));

        TextView message = screen.findViewById(R.id.tvDecimalPrecisionMsg);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.lvItems);
        assertEquals(11, levels.getAdapter().getCount());
        // Row 3 selects 3 decimal places.
        levels.performItemClick(null, 3, 3);
        assertEquals("0.621", text(screen, R.id.edtToValue));
        assertTrue(message.getText().toString().contains("3 decimal place"));

        // Reopening keeps the choice: 2 Kilometer, about 1.2427 Mile, shows as 1.243.
        screen = open(1, null);
        assertTrue(text(screen, R.id.tvDecimalPrecisionMsg).contains("3 decimal place"));
        type(screen, R.id.edtFromValue, "2");
        assertEquals("1.243", text(screen, R.id.edtToValue));
    }

    @Test
    public void shareSendsBothValuesAndUnitsOrSaysNothingToShare() throws Exception {
        CommonCnvActivity screen = open(1, null);
        // With both fields empty, share only shows a toast and starts nothing.
        screen.findViewById(R.id.ivShare).performClick();
        assertEquals(screen.getString(R.string.nothing_to_share_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.edtFromValue, "1");
        screen.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text starts with the title, then "from value from unit = to value to unit".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Length\n1 Kilometer = 0.621371192237334 Mile"));
    }

    @Test
    public void backShowsDueRateDialogWhoseChoicesAreRemembered() throws Exception {
        HomeActivity home = HomeTest.startHome();
        View card = ((GridView) home.findViewById(R.id.gvConverter)).getChildAt(0).findViewById(R.id.cvConverter);
        // Five opens from Home bring the counter to the default interval of 5, so the rate dialog
        // is due when the screen is left.
        for (int i = 0; i < 5; i++) {
            card.performClick();
        }
        CommonCnvActivity screen = (CommonCnvActivity) StartApp.start(shadowOf(home).getNextStartedActivity());
        AppPreferences preferences = new AppPreferences(screen);

        screen.findViewById(R.id.ivNavBack).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is showing, back does not finish the screen.
        assertFalse(screen.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Later
        looper().idle();
        assertEquals(0, preferences.getRateNowCounter());

        // Setting the counter back to the interval makes the dialog due again.
        preferences.setRateNowCounter(5);
        screen.findViewById(R.id.ivNavBack).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.rate_now), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper().idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + screen.getPackageName(), store.getDataString());
        assertFalse(preferences.isShowRateNow());

        // With the show flag cleared no dialog appears, and back finishes the screen.
        screen.findViewById(R.id.ivNavBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void swapTutorialShowsOnce() throws Exception {
        CommonCnvActivity screen = open(1, null);
        // The tutorial appears after a delay, so the looper runs a second before the check.
        looper().idleFor(Duration.ofSeconds(1));
        assertNotNull(Helpers.showcase(screen));

        // Another converter does not show it again, so the seen state holds across converters.
        screen = open(2, null);
        looper().idleFor(Duration.ofSeconds(1));
        assertNull(Helpers.showcase(screen));
    }
}
