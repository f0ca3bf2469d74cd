/*
 * Lists units with a selected marker and a separator, and filters them by typed text. units holds
 * the full set and filteredUnits holds what is shown. getView, getItem, getCount and
 * getFilteredUnits read filteredUnits, and the inner filter rebuilds it from units. The mode
 * number picked by the caller sets both how a row's text is shown and how a search matches. The
 * ArrayAdapter base is given no items, since counts and items come from these fields.
 */
package com.fendaria.unitconverter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaria.unitconverter.R;
import com.fendaria.unitconverter.model.UnitItem;

import java.util.ArrayList;
import java.util.List;

public class UnitAdapter extends ArrayAdapter<UnitItem> {

    private ArrayList<UnitItem> units = new ArrayList<>();
    private ArrayList<UnitItem> filteredUnits = new ArrayList<>();
    private int mode;
    private UnitFilter filter;

    public UnitAdapter(Context context, ArrayList<UnitItem> objects, int mode) {
        // Resource 0 and no objects go to ArrayAdapter because getView inflates its own layout and
        // the overrides below supply count and items.
        super(context, 0);
        // Both fields start as the caller's list. The first filter run replaces filteredUnits with
        // a new list, while units is only ever read.
        this.units = objects;
        this.filteredUnits = objects;
        this.mode = mode;

        filter = new UnitFilter();
    }


    /**
     * Positions in the shown list refer to this filtered list, so a tapped position has to be
     * mapped through it, not through the full units list.
     */
    public List<UnitItem> getFilteredUnits(){
        return filteredUnits;
    }

    @Override
    public UnitItem getItem(int position) {
        return filteredUnits.get(position);
    }

    @Override
    public int getCount() {
        // A null filtered list counts as empty.
        return filteredUnits == null ? 0 : filteredUnits.size();
    }

    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent){
        return super.getDropDownView (position, convertView, parent);
    }


    @Override
    public Filter getFilter(){
        return filter;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        UnitViewHolder holder = new UnitViewHolder();

        if(view == null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dialog_list_item, parent, false);
            holder.name = view.findViewById(R.id.tvItemName);
            holder.subName = view.findViewById(R.id.tvSubItemName);
            holder.selectedIcon = view.findViewById(R.id.ivSelected);
            holder.separator = view.findViewById(R.id.viewSeparator);
            view.setTag(holder);
        }else{
            holder = (UnitViewHolder) view.getTag();
        }

        // Only the last shown row hides its separator. The check is against the filtered list, so
        // after a search the new last row hides it.
        if(position == filteredUnits.size() - 1){
            holder.separator.setVisibility(View.GONE);
        }else{
            holder.separator.setVisibility(View.VISIBLE);
        }

        // The marker reads the flag stored on each UnitItem, so an item shows as selected in any
        // filtered list that holds it.
        if(filteredUnits.get(position).isSelected()){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // Mode 11 shows the code in brackets, e.g. label "A" and code "B" give "A (B)".
        if(mode == 11){
            holder.name.setText(filteredUnits.get(position).getLabel() + " (" + filteredUnits.get(position).getCode() + ")");
        }else{
            holder.name.setText(filteredUnits.get(position).getLabel());
        }


        // Only mode 9 shows a second line, and it is hidden when the code is empty.
        if(mode == 9){
            if(filteredUnits.get(position).getCode().isEmpty()){
                holder.subName.setText("");
                holder.subName.setVisibility(View.GONE);
            }else{
                holder.subName.setVisibility(View.VISIBLE);
                holder.subName.setText(filteredUnits.get(position).getCode());
            }
        }else{
            holder.subName.setVisibility(View.GONE);
        }

        return view;
    }





    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * only publishResults swaps filteredUnits.
     */
    private class UnitFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Empty or null text gives a fresh copy of every unit in the original order.
            if (constraint == null || constraint.length() <= 0) {
                ArrayList<UnitItem> items = new ArrayList<>(units.size());
                items.addAll(units);
                results.values = items;
                results.count = items.size();
            } else{
                // Matching ignores case. Mode 10 needs the label to contain the text. Mode 11
                // needs the label to contain it or the code to start with it. Mode 9 needs
                // either to contain it. Other modes need the label to start with it, so "met"
                // finds "Kilometer" in mode 10 but not there.
                String filterPattern = constraint.toString().toLowerCase();
                // The size is capacity only. Matches keep the order they have in units, and a
                // search with no match gives an empty list.
                ArrayList<UnitItem> filteredItems = new ArrayList<>(units.size());
                for (int i = 0; i < units.size(); i++) {
                    if(mode == 10){
                        if (units.get(i).getLabel().toLowerCase().contains(filterPattern)) {
                            filteredItems.add(units.get(i));
                        }
                    }else if(mode == 11){
                        if (units.get(i).getLabel().toLowerCase().contains(filterPattern) || units.get(i).getCode().toLowerCase().startsWith(filterPattern)) {
                            filteredItems.add(units.get(i));
                        }
                    }else if(mode == 9){
                        if (units.get(i).getLabel().toLowerCase().contains(filterPattern) || units.get(i).getCode().toLowerCase().contains(filterPattern)) {
                            filteredItems.add(units.get(i));
                        }
                    }else{
                        if (units.get(i).getLabel().toLowerCase().startsWith(filterPattern)) {
                            filteredItems.add(units.get(i));
                        }
                    }
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The view redraws from the new list. A search that matches nothing leaves an empty
            // list and a count of zero.
            filteredUnits = (ArrayList<UnitItem>) results.values;
            notifyDataSetChanged();
        }

    }


    /**
     * Holds the four looked-up views on the row's tag, so a recycled row skips findViewById.
     */
    private class UnitViewHolder{
        TextView name, subName;
        ImageView selectedIcon;
        View separator;
    }





}
