/*
 * Binds a list of searchable posts to list rows. Each row shows an HTML-rendered title,
 * introduction and author-plus-date line, plus a reply count. The adapter keeps the post set it
 * was given, grows it through add, marks the end of results through setFinal, and reads that mark
 * back through isFinal. Rows are recycled, so the icons on the author line are captured once and
 * then restored or cleared for each post.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.SearchablePostSetSubstance;
import com.dorrorel.kc.bean.SearchablePostSubstance;

public class CommunitySearchableAdapter extends BaseAdapter {
    private Context mContext;
    private SearchablePostSetSubstance mPostSetSubstance;
    /**
     * Holds the compound drawables of the author line as first inflated, so recycled rows that
     * were cleared can get their icons back.
     */
    private Drawable[] mDrawables;

    public CommunitySearchableAdapter(Context context, SearchablePostSetSubstance postSetSubstance) {
        this.mContext = context;
        this.mPostSetSubstance = postSetSubstance;
    }

    @Override
    public int getCount() {
        return mPostSetSubstance == null ? 0 : mPostSetSubstance.size();
    }

    @Override
    public SearchablePostSubstance getItem(int position) {
        return mPostSetSubstance == null ? null : mPostSetSubstance.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused; only when there is none is a new row inflated.
        View view = convertView;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_community_search_result, null);
        }
        SearchablePostSubstance post = getItem(position);
        if (view != null) {
            TextView textTitle = (TextView) view.findViewById(R.id.text_forum_name);
            TextView textIntroduce = (TextView) view.findViewById(R.id.text_introduce);
            TextView textAuthorAndDate = (TextView) view.findViewById(R.id.text_author_and_date);
            TextView textReply = (TextView) view.findViewById(R.id.text_reply);

            String authorAndDateStr = post.getName() + " " + post.getDate();
            // The reply count is passed as a string argument to the text_reply_mask format
            // resource.
            String replyStr = getContext().getString(R.string.text_reply_mask, String.valueOf(post.getReplyNum()));
            textTitle.setText(Html.fromHtml(post.getTitle()));
            textIntroduce.setText(Html.fromHtml(post.getIntroduce()));
            textAuthorAndDate.setText(Html.fromHtml(authorAndDateStr));
            textReply.setText(replyStr);

            // The drawables are captured only on the first bind, before any row is cleared below;
            // capturing later could record the nulls already set on a recycled row.
            if (mDrawables == null) {
                mDrawables = textAuthorAndDate.getCompoundDrawables();
            }
            // Posts with an image get the cached icons back, and all others have all four sides
            // cleared.
            if (post.isImageExists()) {
                if (mDrawables != null) textAuthorAndDate.setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
            } else {
                textAuthorAndDate.setCompoundDrawables(null, null, null, null);
            }
        }
        return view;
    }

    /**
     * Appends to the held set and refreshes the list, so the adapter must have been built with a
     * non-null set.
     */
    public void add(SearchablePostSetSubstance searchablePostSetSubstance) {
        mPostSetSubstance.addAll(searchablePostSetSubstance);
        notifyDataSetChanged();
    }

    public void setFinal() {
        this.mPostSetSubstance.setFinal(true);
    }

    public boolean isFinal() {
        return this.mPostSetSubstance.isFinal();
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
