// Stand-in for androidx.appcompat's Toolbar: a horizontal row that lays out the views the layout
// puts in it from start to end, vertically centred (the app draws its own title and icons).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A plain LinearLayout here; the real Toolbar adds a title, menu and navigation.
 */
public class Toolbar extends LinearLayout {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
