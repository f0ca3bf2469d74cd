/*
 * Fills an AdapterView with one card per converter, showing each converter's icon and title from a
 * list the caller passes in. A view holder on each row's tag keeps the three looked-up views, so a
 * recycled row skips findViewById. A tap on a card raises two counters kept in AppPreferences. It
 * then asks the hosting HomeActivity to start the converter screen that AppUtils builds, so the
 * context must be a HomeActivity.
 */
package com.fendaria.unitconverter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fendaria.unitconverter.HomeActivity;
import com.fendaria.unitconverter.R;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;

import java.util.ArrayList;

public class ConverterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Converter> converters = new ArrayList<>();
    private AppPreferences preferences;

    /**
     * The list is kept by reference, not copied. The one AppPreferences object made here is shared
     * by every card's click listener.
     */
    public ConverterAdapter(Context context, ArrayList<Converter> converters) {
        this.context = context;
        this.converters = converters;
        this.preferences = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return converters.size();
    }

    @Override
    public Object getItem(int position) {
        return converters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the converter's type rather than its position.
        return converters.get(position).getType();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ConverterViewHolder holder;

        // A row is inflated only when there is no view to recycle. Otherwise the holder stored on
        // the recycled view's tag is reused.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_home_card, null);

            holder = new ConverterViewHolder();
            holder.icon = view.findViewById(R.id.ivIcon);
            holder.name = view.findViewById(R.id.tvName);
            holder.card = view.findViewById(R.id.cvConverter);
            view.setTag(holder);

        }else{
            holder = (ConverterViewHolder) view.getTag();
        }


        // The icon name is a drawable resource name. getIdentifier returns 0 when no
        // drawable has that name, and then the row shows no icon.
        holder.icon.setImageDrawable(null);
        // The clear just above keeps a recycled row from still showing its previous converter's
        // icon when this converter has an empty or unknown icon name.
        if(!converters.get(position).getIconName().isEmpty()){
            int resourceId = context.getResources().getIdentifier(converters.get(position).getIconName(), "drawable", context.getPackageName());
            if(resourceId != 0){
                holder.icon.setImageResource(resourceId);
            }
        }

        holder.name.setText(converters.get(position).getTitle());

        // The listener is set again on every bind, so a recycled card opens the converter at its
        // current position, not the one it showed before.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each counter is read, raised by one and written back before the converter screen
                // starts.
                preferences.setAdCountInterstitial(preferences.getAdCountInterstitial() + 1);

                int rateNowCounter = preferences.getRateNowCounter() + 1;
                preferences.setRateNowCounter(rateNowCounter);
                // Request code 102 comes back to HomeActivity's onActivityResult when that screen
                // finishes. The cast fails unless the context is a HomeActivity.
                Intent converterIntent = AppUtils.createConverterIntent(context, converters.get(position));
                ((HomeActivity)context).startActivityForResult(converterIntent, 102);

            }
        });
        return view;
    }


    private class ConverterViewHolder{
        ImageView icon;
        TextView name;
        CardView card;
    }
}
