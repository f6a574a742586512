/*
 * Feeds a grid of the user's comment images. It places mNumColumns blank cells of height
 * mHeadHeight before the real items, so the images start on the row below them. Every position
 * method subtracts mNumColumns to reach the comment list. getItemViewType keeps the two kinds of
 * cell from being recycled into each other.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.squareup.picasso.Picasso;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.MyCommentSet;
import com.dorrorel.kc.bean.MyCommentSet.MyCommentInfo;
import com.dorrorel.kc.utils.CommonUtils;

public class MineCommentAdapter extends BaseAdapter {

    private static final String TAG = MineCommentAdapter.class.getSimpleName();

    private Context mContext;
    private MyCommentSet mCommentSet;
    private int mHeadHeight;
    private int mNumColumns = 3;

    public MineCommentAdapter(Context context, MyCommentSet commentSet) {
        super();
        mContext = context;
        mCommentSet = commentSet;
        mContext = context;
        mCommentSet = commentSet;
        mHeadHeight = CommonUtils.dip2px(context, 0.0F);
    }

    @Override
    public int getCount() {
        // With no set the grid is empty; otherwise it has three extra cells, so 5 comments give 8
        // positions.
        return mCommentSet == null ? 0 : mCommentSet.getCommentInfoList().size() + mNumColumns;
    }

    @Override
    public MyCommentInfo getItem(int position) {
        // Blank cells have no item; position 5 maps to comment index 2.
        return position < mNumColumns ? null : mCommentSet.getCommentInfoList().get(position - mNumColumns);
    }

    @Override
    public long getItemId(int position) {
        return position < mNumColumns ? 0 : position - mNumColumns;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mNumColumns ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Blank cells are plain Views as wide as the grid column and mHeadHeight tall.
        if (position < mNumColumns) {
            // 作为填充view显示
            if (convertView == null) {
                convertView = new View(mContext);
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeadHeight));
        } else {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_favorite, null);
                holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_item_mine_icon);

                // Images form three square columns: the doubled margin dimension is taken off the
                // screen width before dividing by 3. A 1080-pixel screen with a 15-pixel margin
                // gives (1080 - 30) / 3 = 350 pixels per side.
                int padding = mContext.getResources().getDimensionPixelSize(R.dimen.common_imagegride_marking) * 2;
                int imageWith = (CommonUtils.getScreenWidth() - padding) / 3;

                // The cast requires the icon's parent in item_mine_favorite to be a
                // RelativeLayout.
                LayoutParams layoutParams = (LayoutParams) holder.userIcon.getLayoutParams();

                if (layoutParams == null) {
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }

                layoutParams.width = imageWith;
                layoutParams.height = imageWith;

                holder.userIcon.setLayoutParams(layoutParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyCommentInfo info = getItem(position);
            
            // Picasso shows a placeholder while loading and a default image on failure, and fit
            // scales the image to the square set above.
            Picasso.with(KCApplication.getContext())
            .load(info.getpImageUrl())
            .placeholder(R.drawable.img_load_small)
            .error(R.drawable.image_user_icon_default)
            .fit()
            .into(holder.userIcon);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView userIcon;
    }

    /**
     * Appends the new page to the existing set, which must not be null here, then redraws.
     */
    public void add(MyCommentSet commentSet) {
        this.mCommentSet.addAll(commentSet);
        notifyDataSetChanged();
    }

}
