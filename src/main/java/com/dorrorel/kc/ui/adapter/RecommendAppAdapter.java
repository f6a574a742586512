/*
 * Lists recommended apps from a RecommendAppSetSubstance, showing each app's name and its icon
 * loaded with Picasso. Rows whose item is null are returned without being rebound.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.RecommendApp;
import com.dorrorel.kc.bean.RecommendAppSetSubstance;

public class RecommendAppAdapter extends BaseAdapter {
    private Context mContext;
    private RecommendAppSetSubstance mRecommendApps;

    public RecommendAppAdapter(Context context, RecommendAppSetSubstance set) {
        mContext = context;
        mRecommendApps = set;
    }

    @Override
    public int getCount() {
        return (mRecommendApps == null ? 0 : mRecommendApps.size());
    }

    @Override
    public RecommendApp getItem(int position) {
        // Returns null only when the set is missing or empty; any other position is passed
        // straight to the set.
        return (getCount() == 0 ? null : mRecommendApps.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // The row is inflated without a parent, so the item layout's root params are not
            // resolved against the list.
            view = View.inflate(getContext(), R.layout.item_recommend_app, null);
        }

        RecommendApp item = getItem(position);

        // When the item is null the row is not rebound, so a recycled row keeps whatever it showed
        // before.
        if (view != null && item != null) {
            ImageView imageIcon = (ImageView) view.findViewById(R.id.image_icon);
            TextView textName = (TextView) view.findViewById(R.id.text_name);

            textName.setText(item.getAppName());

            // Uses mContext directly rather than the getContext fallback; shows a small
            // placeholder while loading and a small failure image on error, scaled to the view
            // with fit().
            Picasso.with(mContext)
                    .load(item.getPicUrl())
                    .placeholder(R.drawable.img_load_small)
                    .error(R.drawable.img_failed_small)
                    .fit()
                    .into(imageIcon);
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
