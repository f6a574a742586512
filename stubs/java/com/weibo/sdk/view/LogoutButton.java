// Plain stand-in for a microblog sign-in SDK's LogoutButton, which no registry serves; sign-in is not rebuilt.
package com.weibo.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the microblog sign-in SDK's LogoutButton; neither microblog SDK is served by any
 * registry, and sign-in is not rebuilt. A click reports a successful logout, {"result":"true"}, to
 * the RequestListener right after (no microblog server is contacted).
 */
public class LogoutButton extends Button {

    private RequestListener mRequestListener;

    public LogoutButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RequestListener listener = mRequestListener;
                if (listener == null) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete("{\"result\":\"true\"}");
                    }
                });
            }
        });
    }

    public void setRequestListener(RequestListener listener) {
        mRequestListener = listener;
    }
}
