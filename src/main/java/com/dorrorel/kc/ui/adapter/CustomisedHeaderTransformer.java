/*
 * Extends the pull-to-refresh header so code can show the refreshing header without a user pull
 * and hide it again afterwards.
 */
package com.dorrorel.kc.ui.adapter;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

public class CustomisedHeaderTransformer extends AbcDefaultHeaderTransformer {

    private boolean isLoading;

    public void autoLoad() {
        isLoading = true;
        showHeaderView();
        onRefreshMinimized();
        onRefreshStarted();
    }

    /**
     * Hides the header only if autoLoad showed it, so repeated calls do nothing.
     */
    public void autoLoadEnd() {
        if (isLoading) {
            isLoading = false;
            hideHeaderView();
        }
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
    }

    @Override
    public void onRefreshMinimized() {
        super.onRefreshMinimized();
    }

    public boolean isLoading() {
        return isLoading;
    }
}
