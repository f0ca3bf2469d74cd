// Stand-in for MaterialDateTimePicker's DatePickerDialog (3.x API, an android.app.DialogFragment):
// it shows the platform date picker with the given title, latest date and OK text, and hands the
// picked date to the listener.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public enum Version {
        VERSION_2
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private String title;
    private Calendar maxDate;
    private int okTextRes;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    /** Title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Latest date that can be picked. */
    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    /** Text of the OK button. */
    public void setOkText(int okTextRes) {
        this.okTextRes = okTextRes;
    }

    // The platform picker has a single look, so the version changes nothing.
    public void setVersion(Version version) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this, year, month, dayOfMonth);
                        }
                    }
                }, year, monthOfYear, dayOfMonth);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        if (okTextRes != 0) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(okTextRes), dialog);
        }
        return dialog;
    }
}
