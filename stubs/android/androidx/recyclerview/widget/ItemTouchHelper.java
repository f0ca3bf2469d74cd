// Stand-in for androidx.recyclerview's ItemTouchHelper: after startDrag(holder), touch moves on the
// attached RecyclerView ask the Callback to move the dragged row over the row under the pointer
// (onMove, one row at a time), in the directions its drag flags allow; lifting the finger ends the drag.
package androidx.recyclerview.widget;

import android.view.MotionEvent;

/**
 * Unlike the real helper, no long press starts a drag, the row does not follow the finger, and
 * there is no auto-scroll or swipe; rows only swap places.
 */
public class ItemTouchHelper {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;

    private static final int ACTION_STATE_SWIPE = 1;
    private static final int ACTION_STATE_DRAG = 2;
    private static final int DIRECTION_FLAG_COUNT = 8;

    private final Callback callback;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder dragged;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.touchHelper = null;
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.touchHelper = this;
        }
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (recyclerView == null || !recyclerView.hasRow(viewHolder)
                || dragFlags(viewHolder) == 0) {
            return;
        }
        dragged = viewHolder;
    }

    boolean isDragging() {
        return dragged != null;
    }

    void onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragged = null;
            return;
        }
        if (action != MotionEvent.ACTION_MOVE) {
            return;
        }
        RecyclerView.ViewHolder target = recyclerView.holderAt(event.getY() + recyclerView.getScrollY());
        if (target == null || target == dragged) {
            return;
        }
        int destination = target.getAdapterPosition();
        int direction = destination < dragged.getAdapterPosition() ? UP : DOWN;
        // The row passes each row between it and the pointer, one move each, as a real drag does.
        while ((dragFlags(dragged) & direction) != 0 && dragged.getAdapterPosition() != destination) {
            int next = dragged.getAdapterPosition() + (direction == UP ? -1 : 1);
            // Only onMove is called here; the real helper also calls onMoved after a move it
            // accepts, and clearView when the drag ends.
            if (!callback.onMove(recyclerView, dragged, recyclerView.holders.get(next))) {
                return;
            }
        }
    }

    private int dragFlags(RecyclerView.ViewHolder viewHolder) {
        int flags = callback.getMovementFlags(recyclerView, viewHolder);
        return (flags >> (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT)) & 0xff;
    }

    public abstract static class Callback {

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        /** Drag and swipe directions packed per action state: idle (both), swipe, drag. */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return (swipeFlags | dragFlags)
                    | (swipeFlags << (ACTION_STATE_SWIPE * DIRECTION_FLAG_COUNT))
                    | (dragFlags << (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT));
        }
    }
}
