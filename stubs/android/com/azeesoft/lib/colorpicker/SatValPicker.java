// Stand-in for the azeesoft colour picker's SatValPicker: a box showing saturation (left to
// right) and value (top to bottom) for the current hue; a touch picks the point and reports the
// colour with its "#AARRGGBB" text to the listener's onColorSelected.
package com.azeesoft.lib.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SatValPicker extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color, String hexValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private float saturation = 1f;
    private float value = 1f;
    private OnColorSelectedListener listener;

    public SatValPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** Sets the hue shown in the box and reports the colour at the current point. */
    public void refreshSatValPicker(float hue) {
        this.hue = hue;
        invalidate();
        reportColor();
    }

    /** Moves the point to the given saturation and value (0 to 1). */
    public void setSaturationAndValue(float saturation, float value) {
        this.saturation = clamp(saturation);
        this.value = clamp(value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, width, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);

        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(saturation * width, (1f - value) * height, 8 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
                saturation = clamp(event.getX() / getWidth());
                value = clamp(1f - event.getY() / getHeight());
                invalidate();
                reportColor();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void reportColor() {
        if (listener != null) {
            int color = Color.HSVToColor(new float[]{hue, saturation, value});
            listener.onColorSelected(color, "#" + Integer.toHexString(color));
        }
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
