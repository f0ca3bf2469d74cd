// Stand-in for botX.mod.p.ProtectionHelper: an outside module of unknown purpose that Home calls
// before starting; it does nothing here.
package botX.mod.p;

import android.content.Context;

public class ProtectionHelper {

    private ProtectionHelper() {
    }

    public static void init(Context context) {
    }
}
