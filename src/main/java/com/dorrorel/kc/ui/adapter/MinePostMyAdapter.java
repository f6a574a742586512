/*
 * Binds MyPostSet entries into rows of item_post: title, forum name joined to the creation date by
 * a space, and the reply count formatted through text_reply_mask. Every row has its author/date
 * compound drawables removed. add merges another page into the held set and refreshes the list.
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
import com.dorrorel.kc.bean.MyPostSet;

public class MinePostMyAdapter extends BaseAdapter {
    private Context mContext;
    private MyPostSet myPostSet;
    private Drawable[] mDrawables;
    public MinePostMyAdapter(Context context, MyPostSet myPostSet){
        this.myPostSet=myPostSet;
        this.mContext=context;
    }
    @Override
    public int getCount() {
        // A null set gives 0 rows; a non-null set must return a list from getInfoList.
        return myPostSet==null?0:myPostSet.getInfoList().size();
    }

    @Override
    public MyPostSet.MyPostInfo getItem(int position) {
        return myPostSet==null?null:myPostSet.getInfoList().get(position);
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
        MyPostSet.MyPostInfo postInfo = getItem(position);
        holder.tvTitle.setText(postInfo.getPostTtile());
        String nameAndDateStr =postInfo.getFoumnName()+" "+postInfo.getCreateDate();
        String replyStr = getContext().getString(R.string.text_reply_mask, String.valueOf(postInfo.getReplyNum()));
        holder.tvAuthorDate.setText(nameAndDateStr);
        holder.tvReply.setText(replyStr);
        // Cleared on every bind, so no row, new or recycled, shows a drawable on this line.
        holder.tvAuthorDate.setCompoundDrawables(null, null, null, null);
        return convertView;
    }
    class ViewHolder {
        public TextView tvTitle;
        public TextView tvReply;
        public TextView tvAuthorDate;
    }
    private Context getContext() {
        // mContext is replaced by the application context only when null, and kept from then on.
        if (null == mContext) {
            mContext = KCApplication.getContext();
        }
        return mContext;
    }

    public void add(MyPostSet myPostSet){
        // Merges through the held set's addAll, so myPostSet must be non-null here; the redraw
        // follows.
        this.myPostSet.addAll(myPostSet);
        notifyDataSetChanged();
    }
}
