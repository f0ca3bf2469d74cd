/*
 * Shows a list of converters as a grid. newInstance stores the list in the fragment's argument
 * Bundle under the key "list". onCreateView reads it back from there and gives it to a
 * ConverterAdapter for the grid view, so the fragment has to be built through newInstance.
 */
package com.fendaria.unitconverter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.fendaria.unitconverter.adapter.ConverterAdapter;
import com.fendaria.unitconverter.model.Converter;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    GridView gridView;

    ArrayList<Converter> converters = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        gridView = root.findViewById(R.id.gvConverter);
        // Arguments survive fragment re-creation, so the list is read from them each time the view
        // is built rather than kept only in the field.
        converters = getArguments().getParcelableArrayList("list");
        gridView.setAdapter(new ConverterAdapter(getContext(), converters));

        return root;
    }

    public static HomeFragment newInstance(ArrayList<Converter> list) {
        final Bundle args = new Bundle();
        final HomeFragment homeFragment = new HomeFragment();
        args.putParcelableArrayList("list", list);
        homeFragment.setArguments(args);
        return homeFragment;
    }

}
