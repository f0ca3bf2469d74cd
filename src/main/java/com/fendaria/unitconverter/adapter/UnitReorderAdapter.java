/*
 * Backs a RecyclerView for reordering the units of one converter and switching each unit on or
 * off. It keeps its own copy of the unit list. Every switch change and every move step is written
 * right away to ConverterDatabase under converterId. When hosted by UnitReorderActivity, a switch
 * change also calls that activity's syncEnableAllSwitch and sets RESULT_OK. Touching the move icon
 * hands the row to the ItemClickListener to begin a drag.
 */
package com.fendaria.unitconverter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaria.unitconverter.R;
import com.fendaria.unitconverter.UnitReorderActivity;
import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.utility.ItemClickListener;
import com.fendaria.unitconverter.utility.SelectionListener;

import java.util.ArrayList;
import java.util.Collections;

public class UnitReorderAdapter extends RecyclerView.Adapter<UnitReorderAdapter.UnitReorderViewHolder> implements SelectionListener {

    private ArrayList<UnitItem> units = new ArrayList<>();
    private Context context;
    private final ItemClickListener dragListener;
    private ConverterDatabase database;
    /**
     * Each database write in this adapter is scoped to this converter id.
     */
    private int converterId;

    public UnitReorderAdapter(Context context, int converterId, ArrayList<UnitItem> units, ItemClickListener dragListener) {
        this.context = context;
        this.converterId = converterId;
        // The references are copied into a new list. Moves do not reorder the caller's list, but
        // status changes reach the same UnitItem objects.
        this.units.addAll(units);
        this.dragListener = dragListener;
        database = new ConverterDatabase(context);
    }

    @Override
    public void onBindViewHolder(final UnitReorderViewHolder holder, int position) {


        // getAdapterPosition() is read again inside each listener, so a row moved by a drag
        // without rebinding still acts on the unit now at that position.
        holder.nameView.setText(units.get(holder.getAdapterPosition()).getLabel());

        // The listener of the row's previous item must not hear this bind
        holder.enableSwitch.setOnCheckedChangeListener(null);
        // Status 1 shows the switch on, anything else shows it off.
        if(units.get(holder.getAdapterPosition()).getStatus() == 1){
            holder.enableSwitch.setChecked(true);
        }else{
            holder.enableSwitch.setChecked(false);
        }

        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    units.get(holder.getAdapterPosition()).setStatus(1);
                }else{
                    units.get(holder.getAdapterPosition()).setStatus(0);
                }

                // The status is saved by unit id under this converter on every toggle. The
                // activity hooks only run when the context is a UnitReorderActivity.
                database.setUnitStatus(converterId, units.get(holder.getAdapterPosition()).getUnitId() , isChecked);
                if(context instanceof UnitReorderActivity){
                    ((UnitReorderActivity)context).syncEnableAllSwitch();
                    ((Activity)context).setResult(Activity.RESULT_OK);
                }
            }
        });

        holder.moveIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch down on the move icon starts the drag with no long press. Returning
                // false passes the touch on.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder, units.get(holder.getAdapterPosition()).getLabel());
                }

                return false;
            }
        });


        // The next arrow is always GONE here and no row click listener is set, so a unit row can
        // only be toggled or dragged.
        holder.nextIcon.setVisibility(View.GONE);
    }

    @Override
    public UnitReorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reorder_list_item, parent, false);
        return new UnitReorderViewHolder(view);
    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public boolean onItemMove(int start, int end) {


        // The database call comes before the swaps, so it sees the pre-move order and both
        // positions.
        database.reorderUnits(converterId, units, start, end);
        // Example of a move up: start 3, end 1 takes the else branch, swapping 3 with 2, then 2
        // with 1. The unit at 3 lands at 1, and the units at 1 and 2 shift to 2 and 3.
        if (start < end) {
            for (int i = start; i < end; i++) {
                Collections.swap(units, i, i + 1);
            }
        } else {
            for (int i = start; i > end; i--) {
                Collections.swap(units, i, i - 1);
            }
        }
        notifyItemMoved(start, end);
        return true;
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    class UnitReorderViewHolder extends RecyclerView.ViewHolder{

        ImageView moveIcon, nextIcon;
        TextView nameView;
        SwitchCompat enableSwitch;

        UnitReorderViewHolder(View itemView) {
            super(itemView);
            moveIcon = itemView.findViewById(R.id.ivMove);
            nameView = itemView.findViewById(R.id.tvItemName);
            enableSwitch = itemView.findViewById(R.id.switchEnable);
            nextIcon = itemView.findViewById(R.id.ivNext);
        }
    }
}
