/*
 * Supplies a spinner-style list of post types. getView renders the collapsed selection with
 * item_selected_product, showing only the type name. getDropDownView renders each open-list row
 * with item_drop_down_product, a name plus a checkbox. mSelectedPosition, set through setSelected,
 * decides which drop-down row is checked. Both views read the same list, and debug logging records
 * counts and titles.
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
import com.dorrorel.kc.bean.PostDetailInfoType;
import com.dorrorel.kc.utils.Logger;

import java.util.List;

public class PostDetailDropDownAdapter extends BaseAdapter {
    public static final String TAG=PostDetailDropDownAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Defaults to 0, so the first entry is checked until setSelected is called.
     */
    private int mSelectedPosition;
    private List<PostDetailInfoType> mList;
    public PostDetailDropDownAdapter(Context context, List<PostDetailInfoType> list){
        this.mContext=context;
        this.mList=list;
        // The constructor reads mList.size(), so the list must be non-null at construction even
        // though getCount and getItem check for null.
        Logger.d(TAG,"数量："+mList.size());
    }
    @Override
    public int getCount() {
        Logger.d(TAG,"getCount-空："+(mList==null));
        int count=0;
        if(mList!=null){
            Logger.d(TAG,"getCount-数量："+mList.size());
            count=mList.size();

        }
        return count;
    }

    @Override
    public PostDetailInfoType getItem(int position) {
        return mList==null?null:mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row layout params suited
            // to the parent without adding it to the parent.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_drop_down_product, parent, false);
        }else{
            view = convertView;
        }
        PostDetailInfoType infoType=mList.get(position);
        if (view != null ) {
            TextView tv = (TextView) view.findViewById(R.id.text_item);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_item);
            tv.setText(infoType.getTypeName());
            Logger.d(TAG,"标题："+infoType.getTypeName());
            // Set both ways because a recycled row may still carry another position's check.
            if(mSelectedPosition==position){
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
        }
        return view;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_selected_product, parent, false);
        }else{
            view = convertView;
        }
        PostDetailInfoType infoType = getItem(position);
        Logger.d(TAG,"标题："+infoType.getTypeName());
        if (view != null ) {
            TextView tv = (TextView) view.findViewById(R.id.text_item);
            tv.setText(infoType.getTypeName());
        }
        return view;
    }

    /**
     * 设置已选的
     */
    public void setSelected(int position){
        // No notifyDataSetChanged here; the checkboxes change the next time drop-down rows are
        // bound.
        this.mSelectedPosition = position;
    }
    private Context getContext() {
        if (null == mContext) {
            mContext = KCApplication.getContext();
        }
        return mContext;
    }

}
