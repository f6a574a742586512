/*
 * Backs a spinner with a list of named substances. getCount and getItem read the list, and getView
 * (closed spinner) and getDropDownView (open list) both go through bindView, differing only in the
 * framework layout they inflate. getSubstancePosition maps a substance back to its row, for
 * example to preselect a saved choice.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import java.util.ArrayList;

/**
 * Spinner adapter for provinces, cities or areas; each row shows the item's name.
 */
public class AddressAdapter<T extends SimpleSubstance> extends SimpleAdapter<T> {

    private Context mContext;
    private ArrayList<T> mSubstances;

    public AddressAdapter(Context context, ArrayList<T> substances) {
        mContext = context;
        mSubstances = substances;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner asks for no rows and getItem is never
        // reached.
        return mSubstances == null ? 0 : mSubstances.size();
    }

    @Override
    public T getItem(int position) {
        return mSubstances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the rows rather than the items.
        return position;
    }

    /**
     * @return the position of the item with the id of the given substance, or -1 when there is
     * none
     */
    public int getSubstancePosition(SimpleSubstance substance) {
        if (substance != null) {
            // Matches by id, not by reference, and returns the first match; with ids 3, 7, 9 and a
            // substance of id 7 the result is 1.
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getId() == substance.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as it is, and only its text is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
