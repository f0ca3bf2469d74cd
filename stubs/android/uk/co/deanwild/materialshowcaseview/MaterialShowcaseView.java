// Stand-in for MaterialShowcaseView (uk.co.deanwild): a one-time hint. It is an overlay in the
// mask colour laid over the activity's content, showing the hint text next to the target view
// and a button that dismisses it. A hint with an id is shown once: the id is stored in
// SharedPreferences when it shows, and later shows with that id do nothing.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    static final int DEFAULT_MASK_COLOUR = 0xDD335075;
    private static final String PREFS_NAME = "material_showcase_prefs";

    private final Activity activity;
    private View target;
    private String contentText = "";
    private String dismissText = "";
    private long delay;
    private String singleUseId;
    private Runnable onDismiss;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(DEFAULT_MASK_COLOUR);
        // The mask takes the touches meant for the screen below it.
        setClickable(true);
    }

    static boolean hasShown(Context context, String id) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(id, false);
    }

    static void setShown(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(id, true).apply();
    }

    void setTarget(View target) {
        this.target = target;
    }

    void setTexts(String contentText, String dismissText) {
        this.contentText = contentText;
        this.dismissText = dismissText;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    /**
     * Shows the overlay after the delay, unless its id has been shown before.
     */
    void show() {
        if (singleUseId != null && hasShown(activity, singleUseId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        }, delay);
    }

    private void attach() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (activity.isFinishing() || content == null || getParent() != null) {
            return;
        }
        if (singleUseId != null) {
            if (hasShown(activity, singleUseId)) {
                return;
            }
            setShown(activity, singleUseId);
        }

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);

        TextView contentView = new TextView(activity);
        contentView.setText(contentText);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        box.addView(contentView);

        Button dismissButton = new Button(activity);
        dismissButton.setText(dismissText);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        box.addView(dismissButton, buttonParams);

        // The text goes below a target in the upper half of the screen and above one in the
        // lower half, so the target stays in view; without a laid-out target it is centred.
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (target != null && target.getHeight() > 0 && content.getHeight() > 0) {
            int[] targetPos = new int[2];
            int[] contentPos = new int[2];
            target.getLocationInWindow(targetPos);
            content.getLocationInWindow(contentPos);
            int top = targetPos[1] - contentPos[1];
            if (top + target.getHeight() / 2 < content.getHeight() / 2) {
                boxParams.gravity = Gravity.TOP;
                boxParams.topMargin = top + target.getHeight();
            } else {
                boxParams.gravity = Gravity.BOTTOM;
                boxParams.bottomMargin = content.getHeight() - top;
            }
        }
        addView(box, boxParams);

        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        /** Target view. */
        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** Dismiss button text. */
        public Builder setDismissText(String dismissText) {
            view.dismissText = dismissText;
            return this;
        }

        /** Content text. */
        public Builder setContentText(String contentText) {
            view.contentText = contentText;
            return this;
        }

        /** Delay before showing, in milliseconds. */
        public Builder setDelay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        /** Id under which the hint is shown only once. */
        public Builder singleUse(String showcaseId) {
            view.singleUseId = showcaseId;
            return this;
        }

        /** Mask colour. */
        public Builder setMaskColour(int maskColour) {
            view.setBackgroundColor(maskColour);
            return this;
        }

        /** Shows the hint. */
        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }
}
