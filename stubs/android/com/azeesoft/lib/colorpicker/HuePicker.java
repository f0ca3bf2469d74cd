// Stand-in for the azeesoft colour picker's HuePicker: a seek bar over the hues (0 to 360) that
// reports the hue the user moves it to through the listener's onPicked.
package com.azeesoft.lib.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HuePicker extends SeekBar {

    public interface OnHuePickedListener {
        void onPicked(float hue);
    }

    private OnHuePickedListener listener;

    public HuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(360);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hues));
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onPicked(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setHue(float hue) {
        setProgress((int) hue);
    }

    public void setOnHuePickedListener(OnHuePickedListener listener) {
        this.listener = listener;
    }
}
