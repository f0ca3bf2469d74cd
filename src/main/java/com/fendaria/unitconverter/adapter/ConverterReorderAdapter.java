/*
 * Backs a RecyclerView where the user drags converters into a new order, switches each on or off
 * and opens a converter's unit list. The adapter works on its own list, and writes every switch
 * change and every move step to ConverterDatabase as it happens. After a switch change the hosting
 * CnvReorderActivity gets RESULT_OK. Touching the move icon hands the row to the ItemClickListener
 * to begin a drag, and onItemMove from SelectionListener applies each step of that drag.
 */
package com.fendaria.unitconverter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaria.unitconverter.CnvReorderActivity;
import com.fendaria.unitconverter.R;
import com.fendaria.unitconverter.UnitReorderActivity;
import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.utility.ItemClickListener;
import com.fendaria.unitconverter.utility.SelectionListener;

import java.util.ArrayList;
import java.util.Collections;

public class ConverterReorderAdapter extends RecyclerView.Adapter<ConverterReorderAdapter.ReorderViewHolder> implements SelectionListener {

    private ArrayList<Converter> converters = new ArrayList<>();
    private Context context;
    private final ItemClickListener dragListener;
    private ConverterDatabase database;

    public ConverterReorderAdapter(Context context, ArrayList<Converter> converters, ItemClickListener dragListener) {
        this.context = context;
        // addAll copies the references into this adapter's own list. Moves here do not reorder the
        // caller's list, but status changes still reach the same Converter objects.
        this.converters.addAll(converters);
        this.dragListener = dragListener;
        database = new ConverterDatabase(context);
    }

    @Override
    public void onBindViewHolder(final ReorderViewHolder holder, int position) {


        // Reads use holder.getAdapterPosition() rather than position. The listeners bound below
        // read it again when fired, so they find the right converter after a drag moves the row
        // without rebinding it.
        holder.nameView.setText(converters.get(holder.getAdapterPosition()).getTitle());

        // The listener of the row's previous item must not hear this bind
        holder.enableSwitch.setOnCheckedChangeListener(null);
        // Status 1 means enabled, any other value means disabled.
        if(converters.get(holder.getAdapterPosition()).getStatus() == 1){
            holder.enableSwitch.setChecked(true);
        }else{
            holder.enableSwitch.setChecked(false);
        }

        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    converters.get(holder.getAdapterPosition()).setStatus(1);
                }else{
                    converters.get(holder.getAdapterPosition()).setStatus(0);
                }

                // The status is saved by converter type on every toggle, not when the screen
                // closes.
                database.setConverterStatus(converters.get(holder.getAdapterPosition()).getType() , isChecked);
                if(context instanceof CnvReorderActivity){
                    ((CnvReorderActivity)context).setResult(Activity.RESULT_OK);
                }
            }
        });

        // Touching down on the move icon starts a drag at once, with no long press. Returning
        // false lets the touch carry on to other handlers.
        holder.moveIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder, converters.get(holder.getAdapterPosition()).getTitle());
                }

                return false;
            }
        });


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A type 12 converter shows the no_sub_converter_message toast with its title
                // instead of opening UnitReorderActivity, and its next arrow is hidden below.
                if(converters.get(holder.getAdapterPosition()).getType() == 12){
                    Toast.makeText(context, context.getString(R.string.no_sub_converter_message, converters.get(holder.getAdapterPosition()).getTitle()), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent reorderIntent = new Intent(context, UnitReorderActivity.class);
                // The whole Converter goes as the "objConverter" extra, so it must be Serializable
                // or Parcelable. Request code 104 returns to CnvReorderActivity's
                // onActivityResult, and nothing starts if the context is another activity.
                reorderIntent.putExtra("objConverter", converters.get(holder.getAdapterPosition()));
                if(context instanceof CnvReorderActivity){
                    ((CnvReorderActivity)context).startActivityForResult(reorderIntent, 104);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the arrow's space, so type 12 rows line up with the
        // others.
        if(converters.get(holder.getAdapterPosition()).getType() == 12){
            holder.nextIcon.setVisibility(View.INVISIBLE);
        }else{
            holder.nextIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ReorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reorder_list_item, parent, false);
        return new ReorderViewHolder(view);
    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public boolean onItemMove(int start, int end) {


        // The database call comes before the swaps, so it gets the list still in its pre-move
        // order together with both positions.
        database.reorderConverters(converters, start, end);
        // Adjacent swaps move one item and shift the rest by one. With start 1 and end 3, the loop
        // swaps 1 with 2, then 2 with 3, so the item at 1 ends at 3 and the items at 2 and 3 move
        // to 1 and 2, which is the move notifyItemMoved reports.
        if (start < end) {
            for (int i = start; i < end; i++) {
                Collections.swap(converters, i, i + 1);
            }
        } else {
            for (int i = start; i > end; i--) {
                Collections.swap(converters, i, i - 1);
            }
        }
        notifyItemMoved(start, end);
        return true;
    }

    @Override
    public int getItemCount() {
        // Counts this adapter's own copy, which keeps its size since moves only swap.
        return converters.size();
    }

    class ReorderViewHolder extends RecyclerView.ViewHolder{

        ImageView moveIcon, nextIcon;
        LinearLayout itemLayout;
        TextView nameView;
        SwitchCompat enableSwitch;

        ReorderViewHolder(View itemView) {
            super(itemView);
            moveIcon = itemView.findViewById(R.id.ivMove);
            nameView = itemView.findViewById(R.id.tvItemName);
            enableSwitch = itemView.findViewById(R.id.switchEnable);
            nextIcon = itemView.findViewById(R.id.ivNext);
            itemLayout = itemView.findViewById(R.id.layoutItem);
        }
    }
}
