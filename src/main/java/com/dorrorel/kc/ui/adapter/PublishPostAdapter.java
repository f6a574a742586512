/*
 * Shows the clubs of a ClubSetSubstance as centred, coloured text rows, and reports each club's
 * own id as its item id.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ClubSetSubstance;

public class PublishPostAdapter extends BaseAdapter {

    private Context mContext;
    private ClubSetSubstance mClubs;
    public PublishPostAdapter( Context context,ClubSetSubstance clubs){
        mContext=context;
        mClubs=clubs;
    }

    @Override
    public int getCount() {
        return (mClubs == null ? 0 : mClubs.size());
    }

    @Override
    public ClubSetSubstance.ClubSubstance getItem(int position) {
        return (mClubs == null ? null : mClubs.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the club's id rather than its position, and -1 is returned when no set is
        // attached.
        return (mClubs == null ? -1 : getItem(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            // The row is inflated without a parent and is cast straight to TextView, so the
            // item_text layout's root must be a TextView.
            view = View.inflate(getContext(),R.layout.item_text, null);
        }

        if(view != null){
            ClubSetSubstance.ClubSubstance club = getItem(position);
            ((TextView) view).setText(club.getName());
            ((TextView) view).setGravity(Gravity.CENTER);
            ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.color_68bbe6));
        }
        return view;
    }

    /**
     * When no context was passed in, the application context is used and cached.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }

        return mContext;
    }
}
