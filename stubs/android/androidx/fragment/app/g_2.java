// Stand-in for androidx.fragment's FragmentManager (called g_2 in the app): holds the activity
// that the fragments of a pager adapter are shown in.
package androidx.fragment.app;

import android.app.Activity;

public class g_2 {

    final Activity activity;

    public g_2(Activity activity) {
        this.activity = activity;
    }
}
