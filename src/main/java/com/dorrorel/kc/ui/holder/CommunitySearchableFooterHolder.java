/*
 * Attaches a search list's footer, detaches it, or shows it in one of three forms: a clickable
 * "more" text, a progress bar, or a final text. One shared instance keeps the list and footer
 * passed to init, so init must run before set. Each of the three visible states first makes sure
 * the footer is attached, then sets which child shows and whether the footer takes clicks.
 */
package com.dorrorel.kc.ui.holder;

import android.view.View;
import android.widget.ListView;

import com.dorrorel.kc.R;

public class CommunitySearchableFooterHolder {

    /**
     * VISIBLE and GONE only attach or detach the footer; the three VISIBLE_ states also choose the
     * child that shows.
     */
    public static final int VISIBLE = 1;
    public static final int GONE    = 2;

    public static final int VISIBLE_QUERY_MORE = 3;
    public static final int VISIBLE_FINAL      = 4;
    public static final int VISIBLE_PROGRESS   = 5;

    private ListView mListView;
    private View     mFooterView;

    /**
     * Private, so Holder.INSTANCE is the only instance.
     */
    private CommunitySearchableFooterHolder() {
    }

    public void init(ListView listView, View footerView) {
        mListView = listView;
        mFooterView = footerView;

        // The check counts any footer already on the list as this one, so calling init twice for
        // the same list does not add the footer twice.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterView);
        }
    }

    /**
     * A value that matches no case leaves everything as it was.
     */
    public void set(int state) {
        switch (state) {
            case VISIBLE:
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(mFooterView);
                }
                break;
            case GONE:
                // Removal is tried whenever the list has any footer, not only when this footer is
                // the one attached.
                if (mListView.getFooterViewsCount() != 0) {
                    mListView.removeFooterView(mFooterView);
                }
                break;
            case VISIBLE_QUERY_MORE:
                set(VISIBLE);
                mFooterView.findViewById(R.id.text_search_more).setVisibility(View.VISIBLE);
                mFooterView.findViewById(R.id.progress).setVisibility(View.GONE);
                mFooterView.findViewById(R.id.text_final).setVisibility(View.GONE);
                // Only the "more" state takes clicks; the progress and final states turn clicking
                // off.
                mFooterView.setClickable(true);
                break;
            case VISIBLE_FINAL:
                set(VISIBLE);
                mFooterView.findViewById(R.id.text_search_more).setVisibility(View.GONE);
                mFooterView.findViewById(R.id.progress).setVisibility(View.GONE);
                mFooterView.findViewById(R.id.text_final).setVisibility(View.VISIBLE);
                mFooterView.setClickable(false);
                break;
            case VISIBLE_PROGRESS:
                set(VISIBLE);
                mFooterView.findViewById(R.id.text_search_more).setVisibility(View.GONE);
                mFooterView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                mFooterView.findViewById(R.id.text_final).setVisibility(View.GONE);
                mFooterView.setClickable(false);
                break;
        }
    }

    public static CommunitySearchableFooterHolder getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The nested class loads on the first getInstance call, so the instance is created lazily, and
     * the class loader does this only once.
     */
    private static class Holder {
        public static final CommunitySearchableFooterHolder INSTANCE = new CommunitySearchableFooterHolder();
    }


}
