// Stand-in for MaterialDateTimePicker's TimePickerDialog (3.x API, an android.app.DialogFragment):
// it shows the platform time picker with the given OK text and hands the picked time to the
// listener (seconds are always 0).
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public enum Version {
        VERSION_2
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private int okTextRes;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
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
        android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(getActivity(),
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (listener != null) {
                            listener.onTimeSet(TimePickerDialog.this, hourOfDay, minute, 0);
                        }
                    }
                }, hourOfDay, minute, is24HourMode);
        if (okTextRes != 0) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(okTextRes), dialog);
        }
        return dialog;
    }
}
