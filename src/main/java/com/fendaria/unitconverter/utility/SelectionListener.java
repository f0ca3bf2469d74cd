package com.fendaria.unitconverter.utility;

/** Implemented by the reorder adapters: canSelect moves the row from start to end. */
public interface SelectionListener {

    void onItemSelected(int position);

    boolean canSelect(int start, int end);
}
