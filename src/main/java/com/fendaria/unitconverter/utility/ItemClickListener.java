/*
 * Lets a tapped row hand its view holder and name to the screen, which then starts dragging that
 * holder.
 */
package com.fendaria.unitconverter.utility;

import androidx.recyclerview.widget.RecyclerView;

/** A tap on a reorder row: the screen starts dragging that row. */
public interface ItemClickListener {

    void onStartDrag(RecyclerView.ViewHolder holder, String itemName);
}
