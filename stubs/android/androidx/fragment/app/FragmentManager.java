// Stand-in for androidx.fragment's FragmentManager: holds the activity that the fragments of a
// pager adapter are shown in.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentManager {

    final Activity activity;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }
}
