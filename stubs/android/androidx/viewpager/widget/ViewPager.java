// Stand-in for androidx.viewpager's ViewPager: shows the first page of its adapter (the app has one
// page); a new adapter replaces the page.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPager extends FrameLayout {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        removeAllViews();
        // Only page 0 is shown; the real pager swipes between pages.
        if (adapter != null && adapter.getCount() > 0) {
            View page = adapter.createPage(this, 0);
            if (page != null) {
                addView(page);
            }
        }
    }
}
