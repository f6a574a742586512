/*
 * Supplies the entries of a product type set to action-bar list navigation. getView fills the
 * collapsed selected-item layout with the type name. getDropDownView fills each row of the open
 * list with the name and a check box that is ticked only for the action bar's current selected
 * index. Both methods reuse a recycled view when one is given.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProductTypeSet;

public class DropDownAdapter extends BaseAdapter {

    private Context mContext;
    private ProductTypeSet mTypeSet;
    private ActionBar mActionBar;

    public DropDownAdapter(Context context, ActionBar actionBar, ProductTypeSet typeSet) {
        mContext = context;
        mTypeSet = typeSet;
        mActionBar = actionBar;
    }

    @Override
    public int getCount() {
        return mTypeSet == null ? 0 : mTypeSet.getCount();
    }

    @Override
    public ProductTypeSet.ProductType getItem(int position) {
        // Returns null when the set is missing or empty. Both view methods dereference the item,
        // so they rely on being called only for positions below getCount.
        return mTypeSet == null || mTypeSet.getCount() == 0 ? null : mTypeSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the row to it.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_drop_down_product, parent, false);
        }

        ProductTypeSet.ProductType item = getItem(position);
        if (view != null) {
            TextView text = (TextView) view.findViewById(R.id.text_item);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item);

            text.setText(item.getName());
            // The check box is set both ways because a recycled row may still be checked from
            // another position.
            if (mActionBar.getSelectedNavigationIndex() == position) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_selected_product, parent, false);
        }

        ProductTypeSet.ProductType item = getItem(position);
        if (view != null) {
            TextView text = (TextView) view.findViewById(R.id.text_item);

            text.setText(item.getName());
        }
        return view;
    }

    /**
     * Falls back to the application context when the constructor was given null.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }
        return mContext;
    }
}
