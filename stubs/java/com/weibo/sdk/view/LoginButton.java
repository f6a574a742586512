// Plain stand-in for a microblog sign-in SDK's LoginButton, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * Stand-in for the microblog sign-in SDK's LoginButton; neither microblog SDK is served by any
 * registry, and sign-in is not rebuilt. A click authorizes through the stand-in SsoHandler, which
 * completes at once for a local stand-in account, unless the caller sets its own click listener.
 */
public class LoginButton extends Button {

    private Activity mActivity;
    private WeiboAuthListener mAuthListener;

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuthListener != null) {
                    new SsoHandler(mActivity, null).authorize(mAuthListener, null);
                }
            }
        });
    }

    public void setCurrentActivity(Activity activity) {
        mActivity = activity;
    }

    public void setAuthListener(WeiboAuthListener listener) {
        mAuthListener = listener;
    }
}
