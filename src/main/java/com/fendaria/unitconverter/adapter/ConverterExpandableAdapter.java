/*
 * Shows converters as expandable groups with their units as children, and narrows both by a search
 * text. The constructor stores one list in two fields. Every getter and view reads groups, while
 * the inner filter reads allGroups and publishResults swaps in a new groups list. Tapping a group
 * title or a unit row raises counters in AppPreferences, closes HomeActivity's search dialog and
 * starts the converter screen, and a unit tap also passes the unit's id. The context must be a
 * HomeActivity and the parent an ExpandableListView, since both are cast.
 */
package com.fendaria.unitconverter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendaria.unitconverter.HomeActivity;
import com.fendaria.unitconverter.R;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;

import java.util.ArrayList;

public class ConverterExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<Converter> groups;
    private ArrayList<Converter> allGroups;
    private ConverterFilter filter;
    private AppPreferences preferences;


    public ConverterExpandableAdapter(Context context, ArrayList<Converter> items) {
        this.context = context;
        this.groups = items;
        // groups is what is shown and allGroups keeps the full set. The filter reads
        // allGroups and writes groups, so each search starts from everything, not from the
        // last result.
        this.allGroups = items;
        this.filter = new ConverterFilter();
        this.preferences = new AppPreferences(context);
    }

    /**
     * Callers run filter(text) on this object, and the result arrives later through publishResults
     * rather than at once.
     */
    public Filter getFilter(){
        return filter;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions refer to the current groups list, which after a search may hold trimmed
        // copies, so they are valid only for the last published result.
        return groups.get(groupPosition).getUnits().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false, since a search changes
        // which item sits at each position.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        // There is no holder here, so the three views are looked up again on every bind, whether
        // or not the row was recycled.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_elv_unit, null);
        }
        TextView name = view.findViewById(R.id.tvUnitName);
        final TextView subNameView = view.findViewById(R.id.tvSubUnitName);
        RelativeLayout itemLayout = view.findViewById(R.id.layoutUnit);
        // The unit is held in a final local, so the click listener below sends the unit shown at
        // bind time.
        final UnitItem unit = groups.get(groupPosition).getUnits().get(childPosition);

        // Type 11 units show their code in brackets after the label.
        if(groups.get(groupPosition).getType() == 11){
            name.setText(unit.getLabel() + " (" + unit.getCode() + ")");
        }else{
            name.setText(unit.getLabel());
        }

        // Only type 9 shows a second line, hidden when the code is empty.
        if(groups.get(groupPosition).getType() == 9){
            if(unit.getCode().isEmpty()){
                subNameView.setText("");
                subNameView.setVisibility(View.GONE);
            }else{
                subNameView.setVisibility(View.VISIBLE);
                subNameView.setText(unit.getCode());
            }
        }else{
            subNameView.setVisibility(View.GONE);
        }

        // Unlike a group tap, a unit tap does not raise the rate counter. It also adds the unit's
        // id under the "unitId" extra on top of the converter intent.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setAdCountInterstitial(preferences.getAdCountInterstitial() + 1);
                ((HomeActivity)context).dismissSearchDialog();
                // The search dialog is closed first. The intent is then built from the group as it
                // stands in the current, possibly filtered, list, which may be a copy holding only
                // the matching units.
                Intent converterIntent = AppUtils.createConverterIntent(context ,groups.get(groupPosition));
                converterIntent.putExtra("unitId", unit.getUnitId());
                ((HomeActivity)context).startActivityForResult(converterIntent, 102);

            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null groups list, or a group whose unit list is null, counts as zero children instead
        // of throwing.
        return groups == null || groups.get(groupPosition).getUnits() == null ? 0 : groups.get(groupPosition).getUnits().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null groups list reports zero groups, so the list shows nothing rather than failing.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_elv_cnv, null);
        }
        TextView name = view.findViewById(R.id.tvCnvName);
        // Group rows are bound from groups, so after a search the titles follow the filtered
        // order, which keeps the order of allGroups.
        name.setText(groups.get(groupPosition).getTitle());


        // The listener sits on the title text, not the whole group row, so only a tap on the title
        // opens the converter.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A group tap raises both the interstitial and the rate counters, like a card tap
                // in ConverterAdapter.
                preferences.setAdCountInterstitial(preferences.getAdCountInterstitial() + 1);

                int rateNowCounter = preferences.getRateNowCounter() + 1;
                preferences.setRateNowCounter(rateNowCounter);

                ((HomeActivity)context).dismissSearchDialog();
                Intent converterIntent = AppUtils.createConverterIntent(context, groups.get(groupPosition));
                ((HomeActivity)context).startActivityForResult(converterIntent, 102);
            }
        });

        ((ExpandableListView)parent).expandGroup(groupPosition);

        // Every bound group is expanded just above, so groups cannot stay collapsed and a search
        // result shows its matching units at once.
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which shift whenever a search publishes a new list.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }





    /**
     * Filter runs performFiltering off the main thread and publishResults on it. That is why the
     * search loop only reads allGroups and only publishResults writes groups.
     */
    private class ConverterFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Matching rules per type are the same as in UnitAdapter's filter. The pattern is
            // lowercased once and compared to lowercased labels and codes.
            if (constraint != null && constraint.length() > 0) {
                // Example for a type not in 9, 10 or 11: pattern "met" against a converter titled
                // "Length" keeps a trimmed copy with units whose label starts with "met", such as
                // "Meter" but not "Kilometer". Pattern "len" keeps the whole converter because its
                // title starts with it.
                String filterPattern = constraint.toString().toLowerCase();
                // The size is only an initial capacity. Groups with no match are skipped, so the
                // result can be shorter or empty.
                ArrayList<Converter> converterList = new ArrayList<>(allGroups.size());
                for (int i = 0; i < allGroups.size(); i++) {
                    ArrayList<UnitItem> filteredUnits = new ArrayList<>();
                    // Matching units are added in their original order within the group.
                    for(UnitItem unit : allGroups.get(i).getUnits()){

                        if(allGroups.get(i).getType() == 10){
                            if (unit.getLabel().toLowerCase().contains(filterPattern)) {
                                filteredUnits.add(unit);
                            }
                        }else if(allGroups.get(i).getType() == 11){
                            if (unit.getLabel().toLowerCase().contains(filterPattern) || unit.getCode().toLowerCase().startsWith(filterPattern)) {
                                filteredUnits.add(unit);
                            }
                        }else if(allGroups.get(i).getType() == 9){
                            if (unit.getLabel().toLowerCase().contains(filterPattern) || unit.getCode().toLowerCase().contains(filterPattern)) {
                                filteredUnits.add(unit);
                            }
                        }else{
                            if (unit.getLabel().toLowerCase().startsWith(filterPattern)) {
                                filteredUnits.add(unit);
                            }
                        }
                    }

                    // A matching title keeps the whole converter, otherwise only its matching units are kept
                    if (allGroups.get(i).getTitle().toLowerCase().startsWith(filterPattern)) {
                        converterList.add(allGroups.get(i));
                    } else if (filteredUnits.size() > 0) {
                        // A new Converter holds only the matching units, so the full set in
                        // allGroups is left as it was.
                        converterList.add(new Converter(allGroups.get(i).getType(), allGroups.get(i).getTitle(), filteredUnits));
                    }

                }

                results.values = converterList;
                results.count = converterList.size();
            } else {
                // An empty or null search gives a fresh list holding every group, so groups never
                // becomes the allGroups list object after a filter run.
                ArrayList<Converter> converterList = new ArrayList<>(allGroups.size());
                converterList.addAll(allGroups);
                results.values = converterList;
                results.count = converterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Only groups is replaced, and allGroups keeps the full set for the next search.
            groups = (ArrayList<Converter>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
