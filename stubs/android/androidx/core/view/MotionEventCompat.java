// Stand-in for androidx.core's MotionEventCompat: the masked action of a touch event.
package androidx.core.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
