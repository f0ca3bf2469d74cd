// Stand-in for androidx.appcompat's AppCompatActivity: a plain platform Activity that also hands
// out its fragment manager stand-in through getSupportFragmentManager().
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

/**
 * Unlike the real class, extends Activity, not FragmentActivity.
 */
public class AppCompatActivity extends Activity {

    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }
}
