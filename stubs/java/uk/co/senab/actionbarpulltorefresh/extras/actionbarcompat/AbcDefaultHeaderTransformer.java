// Stand-in for ActionBar-PullToRefresh's AbcDefaultHeaderTransformer, which no registry serves (it does the real work).
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for ActionBar-PullToRefresh's AbcDefaultHeaderTransformer, which no registry serves:
 * the header shown across the top of a PullToRefreshLayout, a line of text over a horizontal
 * progress bar that follows the pull, then spins while refreshing.
 */
public class AbcDefaultHeaderTransformer {

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开即可刷新";
    private static final String TEXT_REFRESHING = "正在刷新…";

    private View mHeaderView;
    private TextView mHeaderText;
    private ProgressBar mProgressBar;

    /**
     * Builds the header view; PullToRefreshLayout calls this once, from its setup.
     */
    public View createHeaderView(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(Color.parseColor("#F2F2F2"));
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(Color.DKGRAY);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mHeaderText.setPadding(padding, padding, padding, padding);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        header.addView(mProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        header.setVisibility(View.GONE);
        mHeaderView = header;
        onReset();
        return header;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Back to the idle state: pull hint, empty bar.
     */
    public void onReset() {
        if (mHeaderView == null) return;
        mHeaderText.setVisibility(View.VISIBLE);
        mHeaderText.setText(TEXT_PULL);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress(0);
    }

    /**
     * @param percentagePulled 0 to 1, how far the pull has gone towards a refresh
     */
    public void onPulled(float percentagePulled) {
        if (mHeaderView == null) return;
        mProgressBar.setProgress(Math.round(Math.min(1f, percentagePulled) * mProgressBar.getMax()));
    }

    public void onReleaseToRefresh() {
        if (mHeaderView == null) return;
        mHeaderText.setText(TEXT_RELEASE);
        mProgressBar.setProgress(mProgressBar.getMax());
    }

    public void onRefreshStarted() {
        if (mHeaderView == null) return;
        mHeaderText.setText(TEXT_REFRESHING);
        mProgressBar.setIndeterminate(true);
    }

    /**
     * Shrinks the header to its progress bar while the refresh goes on.
     */
    public void onRefreshMinimized() {
        if (mHeaderView == null) return;
        mHeaderText.setVisibility(View.GONE);
    }

    /**
     * @return true if the header was hidden before
     */
    public boolean showHeaderView() {
        if (mHeaderView == null || mHeaderView.getVisibility() == View.VISIBLE) return false;
        mHeaderView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * @return true if the header was shown before
     */
    public boolean hideHeaderView() {
        if (mHeaderView == null || mHeaderView.getVisibility() != View.VISIBLE) return false;
        mHeaderView.setVisibility(View.GONE);
        onReset();
        return true;
    }
}
