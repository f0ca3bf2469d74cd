// Stand-in for androidx.fragment's FragmentPagerAdapter (called j in the app): e() is the page
// count, u(int) the fragment of a page, f(Object) a page's position after a data change
// (-1 unchanged, -2 none; the app never signals one, it sets a new adapter, so the pager does
// not ask). ViewPager asks it for a page's view through createPage.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class j {

    private final g_2 fragmentManager;

    public j(g_2 fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract int e();

    public abstract Fragment u(int position);

    public int f(Object object) {
        return -1;
    }

    /** Makes the view of the page at position: its fragment, shown in the manager's activity. */
    public View createPage(ViewGroup container, int position) {
        Fragment fragment = u(position);
        fragment.host = fragmentManager.activity;
        return fragment.onCreateView(LayoutInflater.from(fragmentManager.activity), container, null);
    }
}
