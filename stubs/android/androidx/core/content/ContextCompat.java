// Stand-in for androidx.core's ContextCompat: registerReceiver with export flags, which the
// platform takes from API 33 on; older versions register without them.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class ContextCompat {

    /** Same value as the platform's Context.RECEIVER_NOT_EXPORTED. */
    public static final int RECEIVER_NOT_EXPORTED = 0x4;

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
                                          IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, flags);
        }
        // Unlike the real class, no app-only permission guards a not-exported receiver here.
        return context.registerReceiver(receiver, filter);
    }
}
