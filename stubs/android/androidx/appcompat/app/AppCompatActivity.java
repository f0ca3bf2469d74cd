// Stand-in for androidx.appcompat's AppCompatActivity: a plain platform Activity that also hands
// out its fragment manager stand-in through y() (getSupportFragmentManager as the app calls it).
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.g_2;

public class AppCompatActivity extends Activity {

    private g_2 fragmentManager;

    public g_2 y() {
        if (fragmentManager == null) {
            fragmentManager = new g_2(this);
        }
        return fragmentManager;
    }
}
