package com.dorrorel.kc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.ui.basic.BasicSwipeBackActionBarActivity;
import com.dorrorel.kc.utils.Logger;

/**
 * Shows the page given by the "url" extra. The "title" extra, when given, is the screen title;
 * otherwise the page's own title is shown. The "type" extra is one of
 * {@link Constants.WEBVIEW_KEY_AND_TYPE}: for {@link Constants.WEBVIEW_KEY_AND_TYPE#WEBVIEW_TYPE_LOGIN_BY_QQ}
 * the page gets a JavaScript interface named {@link #JS_INTERFACE_NAME}. When the QQ login has
 * succeeded the page calls <code>kc.qqLoginInfo(json)</code> with the login JSON
 * (status, msg, uname, uid, icon, CookieId); the screen then closes with RESULT_OK and that text in
 * the "qqLoginInfo" extra. Closed any other way it returns no data.
 */
public class ActivityWebView extends BasicSwipeBackActionBarActivity {
    public static final String TAG = ActivityWebView.class.getSimpleName();
    /**
     * Name of the object the QQ login page calls
     */
    public static final String JS_INTERFACE_NAME = "kc";
    /**
     * Result extra carrying the QQ login JSON
     */
    public static final String ARGS_QQ_LOGIN_INFO = "qqLoginInfo";

    private WebView mWebView;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        String url = intent.getStringExtra(Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_KEY_URL);
        mTitle = intent.getStringExtra(Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_KEY_TITLE);
        int type = intent.getIntExtra(Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_KEY_TYPE,
                Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_TYPE_BUY);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Links stay inside this screen.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(mTitle)) {
                    setTitle(title);
                }
            }
        });
        if (type == Constants.WEBVIEW_KEY_AND_TYPE.WEBVIEW_TYPE_LOGIN_BY_QQ) {
            mWebView.addJavascriptInterface(new QQLoginInterface(), JS_INTERFACE_NAME);
        }
        Logger.d(TAG, "url:" + url);
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the QQ login page once the login has succeeded.
     */
    public class QQLoginInterface {
        @JavascriptInterface
        public void qqLoginInfo(final String info) {
            // The page calls in on a background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra(ARGS_QQ_LOGIN_INFO, info);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
