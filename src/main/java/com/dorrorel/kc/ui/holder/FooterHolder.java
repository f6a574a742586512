/*
 * Drives a list footer that holds a text and a progress bar, and remembers the last state asked
 * for. init stores the footer and the list, looks up the two children and returns this so calls
 * can be chained. setVisible attaches the footer when the list has none and sets visibility for
 * the state, or detaches it for REMOVE. GONE keeps the footer attached and only hides it.
 */
package com.dorrorel.kc.ui.holder;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorel.kc.R;

public class FooterHolder {

    public static final int GONE = 1;
    /**
     * These are not the View constants: here VISIBLE is 0 and GONE is 1, while View.VISIBLE is 0
     * and View.GONE is 8, so only VISIBLE matches.
     */
    public static final int VISIBLE = 0;
    public static final int TEXT_VISIBLE = 16;
    public static final int PB_VISIBLE = 17;
    public static final int REMOVE = 18;
    private View mFooterView;
    private ListView mListView;
    private TextView mTextFooter;
    private ProgressBar mPbFooter;
    /**
     * -1 means no state has been set yet; setVisible ignores -1, so this value can't be set again
     * later.
     */
    private int mState = -1;

    public FooterHolder() {
    }

    public FooterHolder init(View view, ListView listView) {
        mFooterView = view;
        mListView = listView;
        // A null view leaves both children null, so TEXT_VISIBLE and PB_VISIBLE need init with a
        // real footer first.
        if (mFooterView != null) {
            mTextFooter = (TextView) mFooterView.findViewById(R.id.text_footer);
            mPbFooter = (ProgressBar) mFooterView.findViewById(R.id.pb_footer);
        }

        return this;
    }

    /**
     * Changing the list does not move the footer; the next visible state attaches it to the new
     * list if that list has no footer.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public int getState() {
        return mState;
    }

    public void setVisible(int state) {
        if (state != -1) {
            // The state is stored before the switch, so getState also returns values that match no
            // case, even though nothing on screen changes.
            mState = state;
            switch (state) {
                case GONE:
                    // Any footer already on the list counts as attached, so this footer is added
                    // only to a list with no footer.
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooterView);
                    }
                    mFooterView.setVisibility(View.GONE);
                    break;
                case VISIBLE:
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooterView);
                    }
                    mFooterView.setVisibility(View.VISIBLE);
                    break;
                case TEXT_VISIBLE:
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooterView);
                    }
                    mFooterView.setVisibility(View.VISIBLE);
                    mTextFooter.setVisibility(View.VISIBLE);
                    mPbFooter.setVisibility(View.GONE);
                    break;
                case PB_VISIBLE:
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooterView);
                    }
                    mFooterView.setVisibility(View.VISIBLE);
                    mTextFooter.setVisibility(View.GONE);
                    mPbFooter.setVisibility(View.VISIBLE);
                    break;
                case REMOVE:
                    // REMOVE only detaches the footer and leaves its children as they were: after
                    // PB_VISIBLE, then REMOVE, then VISIBLE, the progress bar shows again.
                    if (mListView.getFooterViewsCount() != 0) {
                        mListView.removeFooterView(mFooterView);
                    }
                    break;
            }
        }
    }
}
