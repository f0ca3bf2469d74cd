/*
 * Starts the loan EMI and number-to-words screens straight from an intent carrying their
 * objConverter. The tests check input filtering, Indian digit grouping, the computed results,
 * sharing, and the EMI tenure unit picker. The typing helper appends one character at a time, so
 * each keystroke passes the field's filters and formatting as a user's would. The sharing helper
 * unwraps the chooser that the share icon starts.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.unitconverter.model.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The loan EMI (28) and number-to-words (29) screens of the other version, started with their objConverter. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    private static <T extends Activity> T start(Class<T> screen, int id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The id and title given here are what the screen shows and shares, as the EMI title and
        // share-text assertions show.
        intent.putExtra("objConverter", new Converter(id, title, new ArrayList<>()));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditText type(Activity activity, int id, String keys) {
        EditText field = activity.findViewById(id);
        for (char key : keys.toCharArray()) {
            // Appending key by key matters: a whole string appended at once is filtered
            // differently, as the pasted loan amount shows.
            field.append(String.valueOf(key));
        }
        return field;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share icon starts a chooser, and the text itself is in the send intent it wraps
        // under EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void pickTenureUnit(Activity emi, String search, int row) {
        emi.findViewById(R.id.tvTenure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSearch)).setText(search);
        // Idling lets the search filter the list before the click, so row indexes count within the
        // filtered list.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) dialog.findViewById(R.id.lvItems)).performItemClick(row);
        // Picking a row closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emiShowsInstalmentTotalsAndSharesThem() {
        EmiCnvActivity emi = start(EmiCnvActivity.class, 28, "EMI Calculator");
        assertEquals("EMI Calculator", text(emi, R.id.tvTitle));
        assertEquals("1,00,000", type(emi, R.id.edtLoanAmount, "100000").getText().toString());
        type(emi, R.id.edtInterestRate, "12");
        type(emi, R.id.edtLoanTenure, "1");
        emi.findViewById(R.id.btnConvert).performClick();

        assertEquals(View.VISIBLE, emi.findViewById(R.id.cvEmiDetails).getVisibility());
        // At 1% a month over 12 months, the standard EMI formula gives 1,00,000 × 0.01 × 1.01^12 /
        // (1.01^12 − 1) ≈ 8,884.88, shown as 8,885. The totals asserted below equal 12 × 8,885 =
        // 1,06,620 and 1,06,620 − 1,00,000 = 6,620.
        assertEquals("8,885", text(emi, R.id.tvLoanEmi));
        assertEquals("6,620", text(emi, R.id.tvTotalInterest));
        assertEquals("1,06,620", text(emi, R.id.tvTotalPayment));

        emi.findViewById(R.id.ivShare).performClick();
        String shared = sharedText(emi);
        assertTrue(shared, shared.startsWith("EMI Calculator\nLoan amount: 1,00,000\nInterest rate (%): 12\nTenure (Year): 1\n"));
        assertTrue(shared, shared.contains("Monthly EMI: 8,885\nTotal interest: 6,620\nTotal payment: 1,06,620"));
    }

    @Test
    public void emiChecksItsFieldsInOrderAndCapsTheRate() {
        EmiCnvActivity emi = start(EmiCnvActivity.class, 28, "EMI Calculator");
        View convert = emi.findViewById(R.id.btnConvert);
        // With every field empty, Convert reports the loan amount first; the rate and tenure
        // messages appear only once the fields before them are filled.
        convert.performClick();
        assertEquals(emi.getString(R.string.loan_amount_error_message), ShadowToast.getTextOfLatestToast());
        EditText amount = emi.findViewById(R.id.edtLoanAmount);
        amount.append("120000.50"); // pasted at once: the whole-number field keeps the digits
        // From "120000.50" the dot is dropped, leaving 12000050, which is grouped by three at the
        // end and then by twos as 1,20,00,050.
        assertEquals("1,20,00,050", amount.getText().toString());
        amount.setText("");
        // a tenth digit, past what an int holds, is not taken
        assertEquals("25,00,00,000", type(emi, R.id.edtLoanAmount, "2500000000").getText().toString());
        // A lone "." stays in the rate field but is not yet a rate, so Convert reports the rate.
        EditText rate = type(emi, R.id.edtInterestRate, ".");
        assertEquals(".", rate.getText().toString());
        convert.performClick();
        assertEquals(emi.getString(R.string.interest_rate_error_message), ShadowToast.getTextOfLatestToast());
        rate.append("5");
        assertEquals(".5", rate.getText().toString());

        rate.setText("12");
        // Appending 0 to 12 would make 120, over the 100 cap, so the field stays 12; "100.0" is
        // shown as 100.
        rate.append("0");
        assertEquals("12", rate.getText().toString());
        rate.setText("100.0");
        assertEquals("100", rate.getText().toString());

        convert.performClick();
        assertEquals(emi.getString(R.string.loan_tenure_error_message), ShadowToast.getTextOfLatestToast());
        // With the tenure still missing, the result card stays hidden.
        assertEquals(View.GONE, emi.findViewById(R.id.cvEmiDetails).getVisibility());
    }

    @Test
    public void emiTenurePickerConvertsTheTenure() {
        EmiCnvActivity emi = start(EmiCnvActivity.class, 28, "EMI Calculator");
        EditText tenure = type(emi, R.id.edtLoanTenure, "2");
        // A row of the searched list is the unit it shows.
        pickTenureUnit(emi, "M", 0);
        assertEquals("Month", text(emi, R.id.tvTenure));
        // Two years become 24 months when Month is picked, and 2 again when Year is picked; with
        // an empty search Year is the first row.
        assertEquals("24", tenure.getText().toString());

        pickTenureUnit(emi, "", 0);
        assertEquals("Year", text(emi, R.id.tvTenure));
        assertEquals("2", tenure.getText().toString());

        // A screen closed with the picker open (as on rotation) leaves the picker to the next one.
        ActivityController<EmiCnvActivity> rotated = Robolectric.buildActivity(EmiCnvActivity.class, emi.getIntent()).setup();
        rotated.get().findViewById(R.id.tvTenure).performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        // The first screen is destroyed while its picker dialog is still open.
        rotated.pause().stop().destroy();
        start(EmiCnvActivity.class, 28, "EMI Calculator").findViewById(R.id.tvTenure).performClick();
        // The next screen opens a picker dialog of its own rather than the one left by the
        // destroyed screen.
        assertNotSame(open, ShadowDialog.getLatestDialog());
    }

    @Test
    public void numberToWordGroupsSpellsSharesAndClears() {
        NumberToWordCnvActivity words = start(NumberToWordCnvActivity.class, 29, "Number to Word");
        EditText number = type(words, R.id.edtFromValue, "1234567");
        assertEquals("12,34,567", number.getText().toString());
        // 12,34,567 splits as 12 lakh, 34 thousand and 567.
        assertEquals("twelve lakh thirty four thousand five hundred sixty seven", text(words, R.id.edtToValue));

        words.findViewById(R.id.ivShare).performClick();
        assertTrue(sharedText(words).startsWith("Number to Word\n12,34,567 (Number) = "
                + "twelve lakh thirty four thousand five hundred sixty seven (Word)\n"));

        number.setText("");
        // the field takes no more than the 15 characters that convertInput counts on
        assertEquals("12,34,56,78,901", type(words, R.id.edtFromValue, "123456789012").getText().toString());
        // 12,34,56,78,901 splits as 12 arab (12 × 10^9), 34 crore, 56 lakh, 78 thousand and 901;
        // the twelfth typed digit was dropped.
        assertEquals("twelve arab thirty four crore fifty six lakh seventy eight thousand nine hundred one", text(words, R.id.edtToValue));

        number.setText("100000000");
        assertEquals("ten crore", text(words, R.id.edtToValue));
        number.setText("");
        // Clearing the number empties the words, and sharing then only shows a toast.
        assertEquals("", text(words, R.id.edtToValue));
        words.findViewById(R.id.ivShare).performClick();
        assertEquals(words.getString(R.string.nothing_to_share_message), ShadowToast.getTextOfLatestToast());
    }
}
