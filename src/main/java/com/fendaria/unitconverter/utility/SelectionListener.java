/*
 * Lets a drag helper report a selected row position and ask the adapter to move a row from start
 * to end, with true confirming the move.
 */
package com.fendaria.unitconverter.utility;

/** Implemented by the reorder adapters: onItemMove moves the row from start to end. */
public interface SelectionListener {

    void onItemSelected(int position);

    boolean onItemMove(int start, int end);
}
