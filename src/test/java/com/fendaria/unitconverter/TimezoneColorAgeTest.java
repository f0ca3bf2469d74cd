/*
 * Opens the time-zone, colour and age converters from their Home cards and drives them through
 * their pickers and fields. The tests check converted times and offset wording, colour codes in
 * each form, the age and next-birthday breakdowns, the share text, and the error path when a
 * screen starts without a converter. The static helpers find views by id in either an Activity or
 * a Dialog, set text in one call so a field's watchers see each whole value, and idle the main
 * looper wherever a picker or list posts work. Dialogs are always taken as the latest one shown,
 * so each helper opens its dialog right before reading it.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.utility.CustomTypefaceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Time zone (9), colour (10) and age (12) converters, each opened from its Home card. */
@RunWith(RobolectricTestRunner.class)
public class TimezoneColorAgeTest {

    /** Taps the Home card of the converter with this id and starts the screen it asks for. */
    static Activity openFromHome(int type) throws Exception {
        HomeActivity home = HomeTest.startHome();
        GridView grid = home.findViewById(R.id.gvConverter);
        int position = 0;
        // Finds the adapter position of the first card with this type.
        while (((Converter) grid.getAdapter().getItem(position)).getType() != type) {
            position++;
        }
        // setSelection scrolls the card into view. A GridView keeps children only for visible
        // cards, so the child index is the position minus the first visible position.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.cvConverter).performClick();
        // The card starts its screen for a result, and the recorded intent is then started by
        // hand.
        Activity screen = StartApp.start(shadowOf(home).getNextStartedActivityForResult().intent);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static TextView view(Object root, int id) {
        // Activity and Dialog share no findViewById supertype, hence the cast by kind; any other
        // root throws ClassCastException.
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Activity) root).findViewById(id);
    }

    static String text(Object root, int id) {
        return view(root, id).getText().toString();
    }

    /** Sets the text of each view of root (an Activity or a Dialog) by id, in order. */
    static void type(Object root, Object... idAndText) {
        for (int i = 0; i < idAndText.length; i += 2) {
            // Arguments alternate id then text, so type(screen, R.id.edtFromR, "255",
            // R.id.edtFromG, "128") sets two fields.
            view(root, (Integer) idAndText[i]).setText((String) idAndText[i + 1]);
        }
    }

    /** The visible texts of these views, joined by spaces. */
    static String shown(Activity screen, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // Hidden views are skipped, so parts whose views are gone drop out. That is why the
            // next birthday on the birth date itself reads just "1 year".
            if (view(screen, id).getVisibility() == View.VISIBLE) {
                text.append(text.length() > 0 ? " " : "").append(view(screen, id).getText());
            }
        }
        return text.toString();
    }

    static String share(Activity screen) {
        screen.findViewById(R.id.ivShare).performClick();
        // The share icon starts a chooser, and the text is in the send intent it wraps under
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 10 ms apart, act as a tap at (x, y) in the view's
        // own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void pickZone(Activity screen, int unitView, String search) {
        screen.findViewById(unitView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edtSearch, search);
        // Idling lets the search filter the zone list, so row 0 is the first match.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) dialog.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
    }

    static void pickFromTime(Activity screen, int hour, int minute) {
        screen.findViewById(R.id.tvFromValue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 24-hour scale, so 23 is shown as 11 PM.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String diff(Activity screen) {
        // Gives sentences such as "Asia/Kolkata is ahead by 5 hours 30 minutes": the info title
        // followed by the visible hour and minute parts.
        return text(screen, R.id.tvInfoTitle) + " " + shown(screen, R.id.tvHours, R.id.tvHoursStr, R.id.tvMinutes, R.id.tvMinutesStr);
    }

    static void pickType(Activity screen, int position) {
        screen.findViewById(R.id.tvConverterType).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvItems)).performItemClick(null, position, 0);
    }

    static Dialog openPicker(Activity screen) {
        screen.findViewById(R.id.layoutColorPicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static DatePickerDialog pickDate(Activity screen, int dateView, int year, int month, int day) {
        screen.findViewById(dateView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based as in Android's date picker, so 4 is May and 2 is March.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void pickedZonesConvertWithRealOffsets() throws Exception {
        Activity screen = openFromHome(9);
        assertTrue(screen instanceof TimezoneCnvActivity);
        // The screen starts with the current time converted between the first two zones.
        assertTrue(text(screen, R.id.tvToValue).matches("\\d\\d:\\d\\d [AP]M (same|next|previous) day"));

        pickZone(screen, R.id.tvFromUnit, "kolkata");
        pickZone(screen, R.id.tvToUnit, "coordinated");
        assertEquals("Asia/Kolkata", text(screen, R.id.tvFromUnit));
        assertEquals("UTC", text(screen, R.id.tvToUnit));
        pickFromTime(screen, 23, 30);
        assertEquals("11:30 PM", text(screen, R.id.tvFromValue));
        // Kolkata is UTC+5:30, so 23:30 there is 18:00 UTC the same day. Neither zone keeps
        // daylight saving time, so the message stays hidden.
        assertEquals("06:00 PM same day", text(screen, R.id.tvToValue));
        assertEquals("Asia/Kolkata is ahead by 5 hours 30 minutes", diff(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tvDaylightSavingMsg).getVisibility());

        // The side whose zone changes keeps its time; the other side follows.
        pickZone(screen, R.id.tvToUnit, "Tokyo");
        // Tokyo is UTC+9. The "to" side keeps 06:00 PM, now Tokyo time, and the "from" side
        // becomes 18:00 − 3:30 = 14:30 in Kolkata.
        assertEquals("02:30 PM same day", text(screen, R.id.tvFromValue));
        assertEquals("Asia/Tokyo is ahead by 3 hours 30 minutes", diff(screen));
        pickFromTime(screen, 23, 30);
        // 23:30 in Kolkata plus 3:30 is 03:00 the next day in Tokyo, and the sentence now names
        // the "from" zone as behind.
        assertEquals("03:00 AM next day", text(screen, R.id.tvToValue));
        assertEquals("Asia/Kolkata is behind by 3 hours 30 minutes", diff(screen));
        // Picking the "to" zone as "from" moves the old "from" zone to "to".
        pickZone(screen, R.id.tvFromUnit, "Tokyo");
        assertEquals("Asia/Kolkata", text(screen, R.id.tvToUnit));
        pickFromTime(screen, 1, 0);
        // With Tokyo as "from" and Kolkata as "to", 01:00 in Tokyo minus 3:30 is 21:30 the
        // previous day.
        assertEquals("09:30 PM previous day", text(screen, R.id.tvToValue));

        // New York and Sydney: on any date one of them, or both, keeps daylight saving time.
        pickZone(screen, R.id.tvFromUnit, "New_York");
        pickZone(screen, R.id.tvToUnit, "Sydney");
        TextView dst = screen.findViewById(R.id.tvDaylightSavingMsg);
        assertEquals(View.VISIBLE, dst.getVisibility());
        assertTrue(dst.getText().toString(), dst.getText().toString().contains("daylight saving time"));
    }

    // Under a French locale, whose month names differ from English ones (AM/PM stay).
    @Test
    @Config(qualifiers = "fr-rFR")
    public void timePickerSwapAndShare() throws Exception {
        // The qualifier runs this test under French, whose month names differ from English; the
        // times still read AM and PM.
        Activity screen = openFromHome(9);
        pickZone(screen, R.id.tvFromUnit, "kolkata");
        pickZone(screen, R.id.tvToUnit, "coordinated");
        pickFromTime(screen, 23, 30);
        assertEquals("06:00 PM same day", text(screen, R.id.tvToValue));

        screen.findViewById(R.id.fabSwap).performClick();
        // One second of looper time lets the swap finish before the fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("UTC", text(screen, R.id.tvFromUnit));
        assertEquals("Asia/Kolkata", text(screen, R.id.tvToUnit));
        assertEquals("11:30 PM", text(screen, R.id.tvFromValue));
        // The swap exchanges the zones and keeps 11:30 PM as the "from" time, so 23:30 UTC plus
        // 5:30 is 05:00 AM the next day in Kolkata.
        assertEquals("05:00 AM next day", text(screen, R.id.tvToValue));

        String shared = share(screen);
        // The share text keeps these English labels under the French locale.
        assertTrue(shared, shared.startsWith("Time Zone\nTime in UTC: 11:30 PM\nTime in Asia/Kolkata: 05:00 AM next day"
                + "\n\nUTC is behind by 5 hours 30 minutes"));
    }

    @Test
    public void eachConverterTypeShowsItsColourForms() throws Exception {
        Activity screen = openFromHome(10);
        // Each row holds a type label, an info title and a pattern for the colour text; the dots
        // are escaped because matches takes a regex. ff8000 is R 255, G 128, B 0. For CMYK, K = 1
        // − 255/255 = 0, M = 1 − 128/255 ≈ 0.498 and Y = 1. For HSV, the hue is 60 × 128/255 ≈
        // 30.1176.
        String[][] cases = {
                {"HEX to RGB", "RGB color code", "255 R  128 G  0 B"},
                {"RGB to HEX", "HEX color code", "#FF8000"},
                {"HEX to CMYK", "CMYK color code", "0 C  0\\.498 M  1 Y  0 K"},
                {"RGB to CMYK", "CMYK color code", "0 C  0\\.498 M  1 Y  0 K"},
                {"RGB to HSV", "HSV color code", "30\\.1176\\d*°H  100\\.0% S  100\\.0% V"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Types are picked by list position i, so the rows of cases must follow the order of
            // the type list.
            pickType(screen, i);
            assertEquals(cases[i][0], text(screen, R.id.tvConverterType));
            boolean hex = cases[i][0].startsWith("HEX");
            // Only the HEX types show the hex input; the others take the three RGB fields.
            assertEquals(hex ? View.VISIBLE : View.GONE, screen.findViewById(R.id.layoutInpHex).getVisibility());
            if (hex) {
                type(screen, R.id.edtFromHex, "ff8000");
            } else {
                type(screen, R.id.edtFromR, "255", R.id.edtFromG, "128", R.id.edtFromB, "0");
            }
            assertEquals(View.VISIBLE, screen.findViewById(R.id.cvInfo).getVisibility());
            assertEquals(cases[i][1], text(screen, R.id.tvInfoTitle));
            assertTrue(text(screen, R.id.tvColor), text(screen, R.id.tvColor).matches(cases[i][2]));
            GradientDrawable preview = (GradientDrawable) screen.findViewById(R.id.viewColor).getBackground();
            // The preview shows opaque FF8000 for every type.
            assertEquals(0xFFFF8000, preview.getColor().getDefaultColor());
        }
        // The unit letters are drawn with the font asset.
        Spanned shown = (Spanned) view(screen, R.id.tvColor).getText();
        // The last form shown is HSV, and each of its three unit labels carries a span.
        CustomTypefaceSpan[] spans = shown.getSpans(0, shown.length(), CustomTypefaceSpan.class);
        assertEquals(3, spans.length);
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        // updateDrawState sets the span's font on the paint, which must differ from the default
        // typeface.
        assertNotEquals(Typeface.DEFAULT, paint.getTypeface());
    }

    @Test
    public void invalidInputShowsMessageAndNoResult() throws Exception {
        Activity screen = openFromHome(10);
        type(screen, R.id.edtFromHex, "fg");
        // "g" is not a hex digit, so only "f" is kept, a toast appears and no result card shows.
        assertEquals("f", text(screen, R.id.edtFromHex));
        assertEquals(screen.getString(R.string.invalid_char_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.cvInfo).getVisibility());

        pickType(screen, 1);
        type(screen, R.id.edtFromR, "10", R.id.edtFromG, "20", R.id.edtFromB, "30");
        // 10, 20 and 30 are 0A, 14 and 1E in hex.
        assertEquals("#0A141E", text(screen, R.id.tvColor));
        type(screen, R.id.edtFromG, "256");
        // 256 is over 255, so the green field is cleared, a toast appears and the result card
        // hides.
        assertEquals("", text(screen, R.id.edtFromG));
        assertEquals(screen.getString(R.string.invalid_rgb_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.cvInfo).getVisibility());
    }

    @Test
    public void pickerDialogSetsTheColour() throws Exception {
        Activity screen = openFromHome(10);
        // Typed hex moves the picker; the hue bar and the box write the hex they point at.
        Dialog dialog = openPicker(screen);
        SeekBar hueBar = dialog.findViewById(R.id.hueBar);
        View box = dialog.findViewById(R.id.satValBox);
        type(dialog, R.id.edtCpHex, "0000FF");
        // 0000FF is blue, hue 240.
        assertEquals(240, hueBar.getProgress());
        touch(hueBar, hueBar.getWidth() / 2f, hueBar.getHeight() / 2f);
        // Halfway along the bar the hue is 180, which is cyan, 00FFFF.
        assertEquals("00FFFF", text(dialog, R.id.edtCpHex));
        touch(box, box.getWidth(), box.getHeight() / 2f);
        // At the right edge and half height the box gives full saturation at half brightness, 0x80
        // = 128, so cyan becomes 008080.
        assertEquals("008080", text(dialog, R.id.edtCpHex));
        dialog.findViewById(R.id.tvSet).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("008080", text(screen, R.id.edtFromHex));
        // Set closes the dialog and writes the hex into the screen's field, which the screen then
        // converts to 0, 128, 128.
        assertEquals("0 R  128 G  128 B", text(screen, R.id.tvColor));

        // The same with the RGB fields.
        pickType(screen, 1);
        dialog = openPicker(screen);
        hueBar = dialog.findViewById(R.id.hueBar);
        box = dialog.findViewById(R.id.satValBox);
        type(dialog, R.id.edtCpR, "0", R.id.edtCpG, "0", R.id.edtCpB, "255");
        // 200 ms of looper time lets the picker follow the RGB fields before the hue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(240, hueBar.getProgress());
        touch(box, box.getWidth(), box.getHeight() / 2f);
        // The same point on blue gives 0, 0, 128.
        assertEquals("0 0 128", text(dialog, R.id.edtCpR) + " " + text(dialog, R.id.edtCpG) + " " + text(dialog, R.id.edtCpB));
        dialog.findViewById(R.id.tvSet).performClick();
        assertEquals("128", text(screen, R.id.edtFromB));
        // The blue field gets 128, and the screen shows the hex #000080.
        assertEquals("#000080", text(screen, R.id.tvColor));
    }

    @Test
    public void pickedDatesGiveAgeAndNextBirthdayAndShare() throws Exception {
        Activity screen = openFromHome(12);
        assertTrue(screen instanceof AgeCnvActivity);
        DatePickerDialog birth = pickDate(screen, R.id.tvDOB, 1990, 4, 15);
        // The birth date picker ends at today.
        assertTrue(Math.abs(birth.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60_000);
        pickDate(screen, R.id.tvToday, 2024, 2, 10);
        // Dates are shown day/month/year.
        assertEquals("15/05/1990 10/03/2024", shown(screen, R.id.tvDOB, R.id.tvToday));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cvInfo).getVisibility());
        // From 15/05/1990 to 15/02/2024 is 33 years 9 months. 2024 is a leap year, so 15 February
        // to 10 March adds 14 + 10 = 24 days.
        assertEquals("33 years 9 months 24 days", shown(screen, R.id.tvAgeYears, R.id.tvAgeYearsStr,
                R.id.tvAgeMonths, R.id.tvAgeMonthsStr, R.id.tvAgeDays, R.id.tvAgeDaysStr));
        // From 10 March to 10 May is 2 months, and 5 more days reach the birthday on 15 May.
        assertEquals("2 months 5 days", shown(screen, R.id.tvNBYears, R.id.tvNBYearsStr,
                R.id.tvNBMonths, R.id.tvNBMonthsStr, R.id.tvNBDays, R.id.tvNBDaysStr));

        String shared = share(screen);
        assertTrue(shared, shared.startsWith(
                "Age\nToday: 10/03/2024\nDate of birth: 15/05/1990\n\nYour age:  33 years 9 months 24 days"
                        + "\n\nNext birthday in:  2 months 5 days"));
    }

    @Test
    public void birthDateAfterTodayShowsInvalidAge() throws Exception {
        Activity screen = openFromHome(12);
        pickDate(screen, R.id.tvDOB, 2000, 0, 1);
        // On the birth date itself only the next birthday, a year away, shows.
        pickDate(screen, R.id.tvToday, 2000, 0, 1);
        // Here the age row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutAge).getVisibility());
        assertEquals("1 year", shown(screen, R.id.tvNBYears, R.id.tvNBYearsStr,
                R.id.tvNBMonths, R.id.tvNBMonthsStr, R.id.tvNBDays, R.id.tvNBDaysStr));

        // Today is now one day before the birth date.
        pickDate(screen, R.id.tvToday, 1999, 11, 31);
        assertEquals(View.GONE, screen.findViewById(R.id.cvInfo).getVisibility());
        assertEquals(screen.getString(R.string.invalid_age_message), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ivShare).performClick();
        // With no valid result, sharing shows only a toast.
        assertEquals(screen.getString(R.string.nothing_to_share_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startedWithoutAConverterTheScreenSaysSoAndCloses() {
        for (Class<? extends Activity> type : Arrays.asList(
                TimezoneCnvActivity.class, AgeCnvActivity.class, CurrencyCnvActivity.class)) {
            // Only create() is called, because each screen finishes during onCreate. The empty
            // intent carries no objConverter, so each of the three screens shows error_occurred
            // and finishes.
            Activity screen = Robolectric.buildActivity(type, new Intent()).create().get();
            assertTrue(type.getSimpleName(), screen.isFinishing());
            assertEquals(screen.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        }
    }
}
