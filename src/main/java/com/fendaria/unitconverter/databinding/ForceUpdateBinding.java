/*
 * Inflates the force_update layout with no parent and keeps its root together with the update
 * button, title and message views. A screen calls inflate, passes getRoot to setContentView and
 * sets texts and listeners through the public fields.
 */
package com.fendaria.unitconverter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendaria.unitconverter.R;

/** Written by hand as view binding would generate it for layout force_update. */
public final class ForceUpdateBinding {

    private final View rootView;

    public final Button btnUpdate;

    public final TextView tvTitle;

    public final TextView tvMessage;

    private ForceUpdateBinding(View rootView, Button btnUpdate, TextView tvTitle, TextView tvMessage) {
        this.rootView = rootView;
        this.btnUpdate = btnUpdate;
        this.tvTitle = tvTitle;
        this.tvMessage = tvMessage;
    }

    public View getRoot() {
        return rootView;
    }

    public static ForceUpdateBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root is returned detached, and the caller
        // attaches it.
        View root = inflater.inflate(R.layout.force_update, null, false);
        // findViewById returns null for an id missing from the layout, and that field would then
        // hold null.
        return new ForceUpdateBinding(root, root.findViewById(R.id.btnUpdate),
                root.findViewById(R.id.tvTitle), root.findViewById(R.id.tvMessage));
    }
}
