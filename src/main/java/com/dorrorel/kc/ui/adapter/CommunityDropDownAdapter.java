/*
 * Adapts a ClubSetSubstance for a dropdown: getView shows the chosen club's name in the closed
 * control, while getDropDownView lists every club with a checkbox ticked only on the selected
 * position. The selection is kept here in mSelectedPosition, set through setSelected and read back
 * through getSelectedItem.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ClubSetSubstance;

public class CommunityDropDownAdapter extends BaseAdapter {

    public static final String TAG = CommunityDropDownAdapter.class.getSimpleName();

    private Context mContext;

    private ClubSetSubstance mClubs;

    /**
     * Starts at 0, so the first club is ticked until setSelected is called.
     */
    private int mSelectedPosition;

    public CommunityDropDownAdapter(Context context, ClubSetSubstance clubs) {
        mContext = context;
        mClubs = clubs;
    }

    @Override
    public int getCount() {
        return mClubs == null ? 0 : mClubs.size();
    }

    @Override
    public ClubSetSubstance.ClubSubstance getItem(int position) {
        return mClubs == null ? null : mClubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows have the checkbox set on every bind, so a ticked state never carries over to
     * another position.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drop_down_product, parent, false);
        }
        ClubSetSubstance.ClubSubstance item = getItem(position);
        if (convertView != null) {
            TextView text = (TextView) convertView.findViewById(R.id.text_item);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_item);
            text.setText(item.getName());
            if (mSelectedPosition == position) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_selected_product, parent, false);
        }
        ClubSetSubstance.ClubSubstance item = getItem(position);
        if (convertView != null) {
            TextView text = (TextView) convertView.findViewById(R.id.text_item);
            text.setText(item.getName());
        }
        return convertView;
    }

    /**
     * Nothing is refreshed here; the new tick shows the next time the dropdown rows are built.
     */
    public void setSelected(int position) {
        mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Returns null when no clubs are set, as getItem does.
     */
    public ClubSetSubstance.ClubSubstance getSelectedItem() {
        return getItem(getSelectedPosition());
    }

    /**
     * Falls back to the application context and keeps it when none was given.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }
        return mContext;
    }
}
