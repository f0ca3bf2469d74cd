/*
 * Allows only vertical drags and no swipes. Each move goes to the listener with the from and to
 * adapter positions, and the listener's return tells ItemTouchHelper whether the row really moved.
 */
package com.fendaria.unitconverter.utility;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Drag up and down to reorder (no swipe); each move is handed to the adapter. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final SelectionListener listener;

    public ItemTouchCallback(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // getAdapterPosition can be NO_POSITION (-1) while the adapter is updating; the value is
        // passed on as it is.
        return listener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
    }
}
