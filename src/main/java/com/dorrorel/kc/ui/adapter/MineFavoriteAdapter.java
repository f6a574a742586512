/*
 * Feeds a three-column grid of favorite images. getCount reserves one leading row of blank spacer
 * cells, and getItem, getItemId, getItemViewType and getView all shift positions by mNumColumns,
 * so position 3 maps to the first favorite. Spacer cells are plain Views sized to mHeadHeight.
 * Item cells inflate a layout whose icon is squared to a third of the screen width and filled by
 * Picasso. add merges a further page into the held set and refreshes the grid.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.utils.CommonUtils;

public class MineFavoriteAdapter extends BaseAdapter {
    private static final String TAG =MineFavoriteAdapter.class.getSimpleName();
    private Context mContext;
    private FavoriteSetSubstance setSubstance;
    private int mHeadHeight;
    /**
     * Count of leading spacer cells and the offset subtracted from every position; the icon sizing
     * in getView also divides the screen width by 3.
     */
    private int mNumColumns=3;
    public MineFavoriteAdapter( Context context,FavoriteSetSubstance favoriteSetSubstance){
        this.mContext=context;
        setSubstance=favoriteSetSubstance;
        // Spacer height in pixels, converted from 0 dp by CommonUtils.dip2px.
        mHeadHeight=CommonUtils.dip2px(context,0);
    }

    @Override
    public int getCount() {
        // Adds one spacer per column so a full header row precedes the items; e.g. 5 favorites
        // with 3 columns gives a count of 8. An empty or missing list gives 0, with no spacer row.
        return setSubstance==null||setSubstance.getFavoriteSubstanceList()==null||setSubstance.getFavoriteSubstanceList().size()==0
                ?0:setSubstance.getFavoriteSubstanceList().size()+mNumColumns;

    }

    @Override
    public FavoriteSetSubstance.FavoriteSubstance getItem(int i) {
        // Positions 0 to 2 are spacers with no data item, so null is returned for them.
        if(i<mNumColumns){
            return null;
        }else {
            return setSubstance.getFavoriteSubstanceList().get(i-mNumColumns);
        }
    }

    @Override
    public long getItemId(int i) {
        if(i<mNumColumns){
            return 0;
        }else {
            // The id is the index into the favorite list, e.g. position 4 gives id 1; every spacer
            // shares id 0.
            return i- mNumColumns;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep recycling apart, so a bare spacer View is never handed back to bind
        // a favorite that needs a ViewHolder tag.
        return position<mNumColumns? 0:1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(i<mNumColumns){
            if(view==null){
                view=new View(mContext);
            }
            // Reapplied on every bind, recycled spacers included.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeadHeight));
        }else {
            if(view==null){
                viewHolder=new ViewHolder();
                view= LayoutInflater.from(mContext).inflate(R.layout.item_mine_favorite, null);
                viewHolder.userIcon=(ImageView)view.findViewById(R.id.iv_item_mine_icon);
                // Worked size: with a 1080 px screen and a 15 px margin, space is 30 and each icon
                // is (1080 - 30) / 3 = 350 px square.
                int space = mContext.getResources().getDimensionPixelSize(R.dimen.common_imagegride_marking) * 2;
                int imageWith = (CommonUtils.getScreenWidth() - space) / 3;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.userIcon.getLayoutParams();
                // Fresh RelativeLayout params are created only when the icon has none; the cast
                // above assumes the icon sits in a RelativeLayout.
                if (null == layoutParams) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.width = imageWith;
                layoutParams.height = imageWith;
                viewHolder.userIcon.setLayoutParams(layoutParams);
                view.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)view.getTag();
            }
            // Since i >= mNumColumns here, getItem reads from the list rather than returning the
            // spacer null.
            FavoriteSetSubstance.FavoriteSubstance info = getItem(i);
            Picasso.with(viewGroup.getContext())
                    .load(info.getImageUrl())
                    .placeholder(R.drawable.img_load_small)
                    .error(R.drawable.image_user_icon_default)
                    .fit()
                    .into(viewHolder.userIcon);
        }
        return view;

    }
    public void add(FavoriteSetSubstance favoriteSet){
        // setSubstance must be non-null here; notifyDataSetChanged makes the grid ask getCount and
        // getView again.
        setSubstance.addAll(favoriteSet);
        notifyDataSetChanged();
    }
    private class ViewHolder{
        ImageView userIcon;
    }
}
