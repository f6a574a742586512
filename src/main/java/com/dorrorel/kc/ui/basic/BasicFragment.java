/*
 * Base fragment that keeps the inflated root view for id lookups, builds a lazy scratch Intent,
 * adds the shared enter and exit transition to every activity launch, and sends Volley requests
 * through RequestManager. Each request gets a fixed timeout and a tag that defaults to the
 * fragment itself, so a subclass can cancel all of its own requests by passing this.
 */
package com.dorrorel.kc.ui.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.dorrorel.kc.R;
import com.dorrorel.kc.RequestManager;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.utils.AnimationUtils;
import com.dorrorel.kc.utils.CacheManager;

public class BasicFragment extends Fragment {
    private View mContentView;
    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        CacheManager.getInstance();
    }

    public View setContentView(View contentView) {
        this.mContentView = contentView;
        return mContentView;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Searches only inside the view stored by setContentView, so subclasses must call
     * setContentView in onCreateView before any lookup; until then mContentView is null.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    protected Intent getIntent() {
        if (mIntent == null) {
            mIntent = new Intent();
        }

        return mIntent;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        setAnim();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        setAnim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only valid while the fragment is attached, since it goes through getActivity().
     */
    protected void setAnim() {
        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        CacheManager.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void executeRequest(Request<?> req, Object key) {
        // Set the default tag if null.
        if (key == null) {
            key = this;
        }

        // 15 * 1000 gives a 15000 ms initial timeout with one retry, whose timeout is grown by
        // Volley's default backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME.TIME_OUT_SECONDS * Constants.TIME.TIME_UNIT_SECOND, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestManager.addRequest(req, key);
    }

    protected void cancelAllRequests(Object tag) {
        RequestManager.cancelAll(tag);
    }

    protected void animateFade(boolean show, View... views) {
        for(View v: views) {
            AnimationUtils.crossFadeCompat(getActivity(), v, show);
        }
    }

}
