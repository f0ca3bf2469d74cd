// Stand-in for androidx.recyclerview's RecyclerView: a vertical list that makes and binds one row
// (ViewHolder) per adapter item, moves rows on notifyItemMoved, rebuilds them on
// notifyDataSetChanged, scrolls with vertical drags, and hands touches to an attached
// ItemTouchHelper while it drags a row.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout here, unlike the ViewGroup-based real class, and never recycles: every item
 * keeps its own row.
 */
public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    ItemTouchHelper touchHelper;
    final List<ViewHolder> holders = new ArrayList<>();
    private final int touchSlop;
    private float lastY;
    private boolean scrolling;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Rows are always laid out vertically, so the layout manager changes nothing.
    public void setLayoutManager(LayoutManager layout) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        fillRows();
    }

    @SuppressWarnings("unchecked")
    void fillRows() {
        removeAllViews();
        // Every row is remade through onCreateViewHolder here; the real list rebinds existing
        // holders where it can.
        holders.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Always passes viewType 0; the real list passes the adapter's getItemViewType.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            holders.add(holder);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    void moveRow(int from, int to) {
        ViewHolder holder = holders.remove(from);
        holders.add(to, holder);
        removeViewAt(from);
        addView(holder.itemView, to);
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
    }

    /** The row under y (in content coordinates), from the rows' heights in their current order. */
    ViewHolder holderAt(float y) {
        int top = getPaddingTop();
        for (ViewHolder holder : holders) {
            LayoutParams lp = (LayoutParams) holder.itemView.getLayoutParams();
            top += lp.topMargin;
            int bottom = top + holder.itemView.getHeight();
            if (y >= top && y < bottom) {
                return holder;
            }
            top = bottom + lp.bottomMargin;
        }
        return null;
    }

    boolean hasRow(ViewHolder holder) {
        return holders.contains(holder);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows keep their full height past the bottom edge; scrolling brings them into view.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchHelper != null && touchHelper.isDragging()) {
            touchHelper.onTouch(event);
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            scrolling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > touchSlop) {
            scrolling = true;
            lastY = event.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchHelper != null && touchHelper.isDragging()) {
            touchHelper.onTouch(event);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - lastY) > touchSlop) {
                    scrolling = true;
                }
                if (scrolling) {
                    // No fling once the finger lifts, unlike the real list.
                    scrollContent((int) (lastY - event.getY()));
                    lastY = event.getY();
                }
                break;
            default:
                scrolling = false;
                break;
        }
        return true;
    }

    private void scrollContent(int dy) {
        int contentBottom = getChildCount() == 0 ? 0
                : getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom();
        int maxScroll = Math.max(0, contentBottom - getHeight());
        scrollTo(0, Math.max(0, Math.min(maxScroll, getScrollY() + dy)));
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fillRows();
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            if (recyclerView != null) {
                // Rows swap at once with no animation, unlike the real list.
                recyclerView.moveRow(fromPosition, toPosition);
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
