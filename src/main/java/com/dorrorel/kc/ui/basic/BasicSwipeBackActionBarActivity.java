/*
 * Base of the secondary screens. Subclasses (or the fragment they host) handle the up arrow,
 * android.R.id.home. Volley requests and cross-fades work as in BasicFragment:
 * each request gets a fixed timeout and a tag that defaults to the activity itself.
 */
package com.dorrorel.kc.ui.basic;

import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.dorrorel.kc.RequestManager;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.utils.AnimationUtils;

public class BasicSwipeBackActionBarActivity extends BasicActionBarActivity {

    protected void executeRequest(Request<?> req, Object key) {
        if (key == null) {
            key = this;
        }

        // 15000 ms initial timeout with one retry, as in BasicFragment.
        req.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME.TIME_OUT_SECONDS * Constants.TIME.TIME_UNIT_SECOND, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestManager.addRequest(req, key);
    }

    protected void cancelAllRequests(Object tag) {
        RequestManager.cancelAll(tag);
    }

    protected void animateFade(boolean show, View... views) {
        for (View v : views) {
            AnimationUtils.crossFadeCompat(this, v, show);
        }
    }

}
