/*
 * Shows a product's comments as rows with the commenter's name, icon, date and content, plus a
 * divider under every row but the last. Tapping a row's icon records an analytics event and starts
 * ActivityFragmentContainerSimple hosting FragmentMine for that commenter. The page type is self
 * or other, chosen by comparing the commenter's uid with the logged-in uid. The list passed in is
 * held as-is and read on each call.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CommentSet;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.ui.ActivityFragmentContainerSimple;
import com.dorrorel.kc.ui.fragment.FragmentMine;
import com.dorrorel.kc.utils.LoginInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProductDetailCommentAdapter extends BaseAdapter {
    private static final String TAG = ProductDetailCommentAdapter.class.getSimpleName();
    private Context mContext;
    private List<CommentSet.CommentInfo> mList;

    public ProductDetailCommentAdapter(Context context, List<CommentSet.CommentInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list throws here.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_detail_comment, null);
            viewHolder.ivCommentUserIcon = (ImageView) convertView.findViewById(R.id.iv_pc_detail_comment_icon);
            viewHolder.tvCommentName = (TextView) convertView.findViewById(R.id.tv_pc_detail_comment_name);
            viewHolder.tvCommentDate = (TextView) convertView.findViewById(R.id.tv_pc_detail_comment_date);
            viewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.tv_pc_detail_comment_content);
            viewHolder.viewLine = convertView.findViewById(R.id.view_item_product_detail_comment_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CommentSet.CommentInfo commentInfo = mList.get(position);
        viewHolder.tvCommentName.setText(commentInfo.getmUName());
        viewHolder.tvCommentDate.setText(commentInfo.getmCommentTime());
        viewHolder.tvCommentContent.setText(commentInfo.getmCommentContent());
        // Reset to the launcher icon; Picasso then applies its placeholder and finally the loaded
        // or error image.
        viewHolder.ivCommentUserIcon.setImageResource(R.drawable.ic_launcher);
        // Expects a date, a space, then a clock time; a value without a space makes indexOf return
        // -1 and substring throw.
        String time = commentInfo.getmCommentTime();
        // Today's date in the device's default time zone, in the same yyyy-MM-dd form as the first
        // part of the comment time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = dateFormat.format(new Date());
        // Today's comments show only the time, older ones only the date
        if (format.equalsIgnoreCase(time.substring(0, time.indexOf(" ")))) {
            // The cut starts at the space itself, so a value of today's date followed by "10:30"
            // shows " 10:30" with the leading space kept.
            viewHolder.tvCommentDate.setText(time.substring(time.lastIndexOf(" "), (time.length())));
        } else {
            // Cuts before the last space; for a value with a single space this is the same date
            // part compared above.
            viewHolder.tvCommentDate.setText(time.substring(0, time.lastIndexOf(" ")));
        }
        Picasso.with(KCApplication.getContext()).load(commentInfo.getmUIcon())
                .placeholder(R.drawable.img_load_small)
                .error(R.drawable.image_user_icon_default).fit()
                .into(viewHolder.ivCommentUserIcon);
        // Hidden on the last row and shown otherwise, set both ways because rows are recycled.
        if (position == mList.size() - 1) {
            viewHolder.viewLine.findViewById(R.id.view_item_product_detail_comment_line).setVisibility(View.GONE);
        } else {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }
        // A new listener on each bind captures this position's commentInfo, so a recycled icon
        // opens the current commenter.
        viewHolder.ivCommentUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "yongpinchakanyonghu");
                Intent intent = new Intent(mContext, ActivityFragmentContainerSimple.class);
                String className = FragmentMine.class.getName();
                intent.putExtra("class_name", className);
                Bundle bundle = new Bundle();
                // The numeric id becomes a string through + "", and a case-insensitive match with
                // the logged-in uid selects MINE_TYPE_SELF.
                if (LoginInfoUtils.getUid().equalsIgnoreCase(commentInfo.getmUId() + "")) {
                    bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_SELF);
                } else {
                    bundle.putInt(Constants.MINE_KEY_TYPE.MINE_TYPE_KEY, Constants.MINE_KEY_TYPE.MINE_TYPE_OTHER);
                }
                // The commenter's uid is passed in both cases, whichever type was chosen.
                bundle.putString(Constants.MINE_KEY_TYPE.MINE_USER_ID_KEY, commentInfo.getmUId() + "");
                intent.putExtras(bundle);
                // Started from mContext, the context given to the constructor.
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        TextView tvCommentName;
        View viewLine;
        TextView tvCommentDate;
        TextView tvCommentContent;
        ImageView ivCommentUserIcon;
    }
}
