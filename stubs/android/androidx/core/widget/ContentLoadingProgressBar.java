// Stand-in for androidx.core's ContentLoadingProgressBar: the platform ProgressBar under the
// androidx name (the app shows and hides it with setVisibility).
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Lacks the real class's delayed show() and hide().
 */
public class ContentLoadingProgressBar extends ProgressBar {

    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
