/*
 * Shows a PostSetSubstance of posts as item_post rows with title, author and date, and reply
 * count, and grows it a page at a time through addAll, with isFinal reporting whether the set
 * marks itself as the last page. The author and date view's compound drawables are captured from
 * the first bound row and are shown again only on posts that have an image.
 */
package com.dorrorel.kc.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.PostSetSubstance;
import com.dorrorel.kc.bean.PostSubstance;

public class CommunityContentAdapter extends BaseAdapter {

    public static final String TAG = CommunityContentAdapter.class.getSimpleName();

    private Context mContext;

    private PostSetSubstance mPostSetSubstance;

    /**
     * Captured on the first getView, before any row clears its drawables, so it holds the
     * drawables as the layout defines them.
     */
    private Drawable[] mDrawables;

    public CommunityContentAdapter(Context context, PostSetSubstance postSetSubstance) {
        mContext = context;
        mPostSetSubstance = postSetSubstance;
    }

    @Override
    public int getCount() {
        return mPostSetSubstance == null ? 0 : mPostSetSubstance.size();
    }

    @Override
    public PostSubstance getItem(int position) {
        return mPostSetSubstance == null ? null : mPostSetSubstance.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled but not cached in a holder, so the child views are looked up again on
        // every bind.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_post, null);
        }
        if (convertView != null) {
            PostSubstance postSubstance = getItem(position);
            TextView textTitle = (TextView) convertView.findViewById(R.id.text_title);
            TextView textAuthorAndDate = (TextView) convertView.findViewById(R.id.text_author_and_date);
            TextView textReply = (TextView) convertView.findViewById(R.id.text_reply);
            String nameAndDateStr = postSubstance.getName() + " " + postSubstance.getDate();
            String replyStr = getContext().getString(R.string.text_reply_mask, String.valueOf(postSubstance.getReplyNum()));
            textTitle.setText(postSubstance.getTitle());
            textAuthorAndDate.setText(nameAndDateStr);
            textReply.setText(replyStr);
            // Reusing the first captured set lets a recycled row whose drawables were cleared get
            // them back.
            if (mDrawables == null) {
                mDrawables = textAuthorAndDate.getCompoundDrawables();
            }
            if (postSubstance.isImageExists()) {
                if (mDrawables != null) {
                    textAuthorAndDate.setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
                }
            } else {
                // Views are cleared one by one, so the shared mDrawables array is left unchanged.
                textAuthorAndDate.setCompoundDrawables(null, null, null, null);
            }
        }
        return convertView;
    }

    /**
     * Delegates to the current set.
     */
    public boolean isFinal() {
        return mPostSetSubstance.isFinal();
    }

    /**
     * The first call takes the given set itself; later calls append into it, so the adapter keeps
     * one growing set.
     */
    public void addAll(PostSetSubstance postSetSubstance) {
        if (mPostSetSubstance == null) {
            mPostSetSubstance = postSetSubstance;
        } else {
            mPostSetSubstance.addAll(postSetSubstance);
        }
        notifyDataSetChanged();
    }

    /**
     * When no Context was given, the application context is used and kept for later calls.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }
        return mContext;
    }
}
