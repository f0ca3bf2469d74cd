// Stand-in for androidx.fragment's FragmentPagerAdapter: getCount() is the page count, getItem(int)
// the fragment of a page, getItemPosition(Object) a page's position after a data change
// (POSITION_UNCHANGED or POSITION_NONE; the app never signals one, it sets a new adapter, so the
// pager does not ask). ViewPager asks it for a page's view through createPage.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /** Makes the view of the page at position: its fragment, shown in the manager's activity. */
    public View createPage(ViewGroup container, int position) {
        // getItem runs on every call here; the real adapter reuses a fragment already added for
        // that position.
        Fragment fragment = getItem(position);
        fragment.host = fragmentManager.activity;
        return fragment.onCreateView(LayoutInflater.from(fragmentManager.activity), container, null);
    }
}
