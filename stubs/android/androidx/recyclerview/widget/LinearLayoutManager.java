// Stand-in for androidx.recyclerview's LinearLayoutManager: the vertical arrangement that the
// RecyclerView stand-in always uses.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
