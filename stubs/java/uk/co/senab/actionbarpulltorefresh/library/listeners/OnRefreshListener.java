// Stand-in for ActionBar-PullToRefresh's OnRefreshListener, which no registry serves (it does the real work).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener, which no registry serves: told when
 * the user has pulled a view far enough to refresh.
 */
public interface OnRefreshListener {

    /**
     * @param view the pullable view the user pulled
     */
    void onRefreshStarted(View view);
}
