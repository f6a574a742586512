/*
 * Binds collected posts into rows of the item_post layout: title, forum name plus creation date,
 * and a formatted reply count. The author/date line keeps its layout's compound drawables only for
 * posts whose hasImage flag is 1. Those drawables are captured once into mDrawables and then
 * restored or cleared on each bind, because rows are recycled. add merges another page into the
 * held set and redraws.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.MyCollectionSet;

public class MinePostCollectionAdapter extends BaseAdapter {
    private Context mContext;
    private MyCollectionSet myPostSet;
    /**
     * Compound drawables (left, top, right, bottom) of the author/date TextView, kept so they can
     * be put back on recycled rows that were cleared.
     */
    private Drawable[]mDrawables;
    public MinePostCollectionAdapter(Context context, MyCollectionSet myPostSets){
        this.mContext=context;
        this.myPostSet=myPostSets;
    }
    @Override
    public int getCount() {
        // A set without a list gives 0 rows; the set itself must be non-null.
        return myPostSet.getCollectionInfoList()==null?0:myPostSet.getCollectionInfoList().size();
    }

    @Override
    public MyCollectionSet.MyCollectionInfo getItem(int position) {
        return myPostSet.getCollectionInfoList()==null?null:myPostSet.getCollectionInfoList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_post, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.tvAuthorDate = (TextView) convertView.findViewById(R.id.text_author_and_date);
            holder.tvReply = (TextView) convertView.findViewById(R.id.text_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyCollectionSet.MyCollectionInfo postInfo = getItem(position);
        holder.tvTitle.setText(postInfo.getPostTitle());
        String nameAndDateStr =postInfo.getForumName()+" "+postInfo.getCreateDate();
        // Fills the text_reply_mask resource with the reply count as text; getContext falls back
        // to the application context when mContext is null.
        String replyStr = getContext().getString(R.string.text_reply_mask, String.valueOf(postInfo.getReplyNum()));
        holder.tvAuthorDate.setText(nameAndDateStr);
        holder.tvReply.setText(replyStr);
        if(mDrawables==null){
            // Captured on the first bind, before this method has cleared that row's drawables.
            mDrawables=holder.tvAuthorDate.getCompoundDrawables();
        }
        if(postInfo.getHasImage()==1){
            if(mDrawables!=null){
                holder.tvAuthorDate.setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
            }
        }else {
            // Cleared explicitly because a recycled row may still carry drawables restored for an
            // earlier post.
            holder.tvAuthorDate.setCompoundDrawables(null,null,null,null);
        }
        return convertView;
    }
    class ViewHolder {
        public TextView tvTitle;
        public TextView tvReply;
        public TextView tvAuthorDate;
    }
    private Context getContext() {
            if (null == mContext) {
                mContext = KCApplication.getContext();
            }
            return mContext;
        }

    public void add(MyCollectionSet myPostSets){
        this.myPostSet.addAll(myPostSets);
        notifyDataSetChanged();
    }
    }
