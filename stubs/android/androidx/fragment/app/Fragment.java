// Stand-in for androidx.fragment's Fragment: a page whose view the pager adapter makes through
// onCreateView; it keeps its arguments and the activity it is shown in (getContext).
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * No lifecycle calls here; only onCreateView runs, unlike real Fragments.
 */
public class Fragment {

    private Bundle arguments;
    Context host;

    public Fragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Context getContext() {
        return host;
    }
}
