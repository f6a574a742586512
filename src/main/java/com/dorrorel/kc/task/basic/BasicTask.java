/*
 * Base class for network tasks. A FinalHttp GET fetches the response, and the afinal callback
 * stores the body in mRequestData. executeTask then runs this AsyncTask, so a subclass parses
 * getJson() in doInBackground and reports through complete or failed. isHttpRequestInProgress
 * tracks the HTTP phase, getStatus() tracks the parsing phase, and isStoped, set by stop(), mutes
 * the notification helpers. An AsyncTask can be executed only once, so each request needs a new
 * instance.
 */
package com.dorrorel.kc.task.basic;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

public abstract class BasicTask<Params, Progress, Result, DataT> extends AsyncTask<Params, Progress, Result> {

    public static final String TAG_COOKIE = "Cookie";
    public static final String ARGS_CHARSET = "UTF-8";

    protected BasicTaskInterface mCallBack;
    protected InnerAjaxCallBack mAjaxCallBack;

    protected boolean isStoped;
    protected boolean isHttpRequestInProgress;
    private boolean isCacheForbidden;

    private Exception mException;
    protected Params[] mParams;
    protected String mRequestData;
    protected String mRequestUrl;
    protected String mBoundTag;

    protected FinalHttp mFinalHttp;

    public BasicTask(String requestUrl, BasicTaskInterface callBack) {
        this(requestUrl, null, callBack);
    }

    public BasicTask(String requestUrl, String boundTag, BasicTaskInterface callBack) {
        mRequestUrl = requestUrl;
        mCallBack = callBack;
        mAjaxCallBack = new InnerAjaxCallBack();
        // Without a bound tag, the runtime class's simple name, such as SubmitTask, identifies the
        // task in callbacks.
        if (TextUtils.isEmpty(boundTag))
            mBoundTag = getClass().getSimpleName();
        else
            mBoundTag = boundTag;
        mFinalHttp = new FinalHttp();
        mFinalHttp.configCharset(ARGS_CHARSET);
    }

    public void start(Params... params) {
        start(null, params);
    }

    public void start(AjaxParams ajaxParams, Params... params) {
        start(null, ajaxParams, params);
    }

    public void start(Header[] headers, AjaxParams ajaxParams, Params... params) {
        mParams = params;
        // The request is asynchronous; its results arrive in InnerAjaxCallBack.
        mFinalHttp.get(mRequestUrl, headers, ajaxParams, mAjaxCallBack);
    }

    public void addHeader(String key, String value) {
        mFinalHttp.addHeader(key, value);
    }

    public void addCookie(String cookie) {
        addHeader(TAG_COOKIE, cookie);
    }

    public void stop() {
        isHttpRequestInProgress = false;
        isStoped = true;
        // Only the AsyncTask is cancelled. A pending FinalHttp reply can still arrive, but
        // isStoped stops executeTask and the notification helpers from acting.
        if (isInProgress()) {
            cancel(true);
        }
    }

    public String getJson() {
        return mRequestData;
    }

    public String getKey() {
        return mRequestUrl;
    }

    public String getTag() {
        return mBoundTag;
    }

    public void setCacheForbidden(boolean cacheForbidden) {
        isCacheForbidden = cacheForbidden;
    }

    public boolean isInProgress() {
        // True while the HTTP request runs, or from execute until onPostExecute returns.
        return isHttpRequestInProgress || getStatus() == Status.RUNNING;
    }

    public abstract void startFromCache(Params... params);

    protected void complete(DataT result) {
        complete(mBoundTag, result);
    }

    protected void complete(String boundTag, DataT result) {
        complete(boundTag, result, mParams);
    }

    protected void complete(String boundTag, DataT result, Params... params) {
        // Both overloads are called, the two-argument one first; the varargs one receives the
        // params that were passed to start.
        if (mCallBack != null && !isStoped) {
            mCallBack.onTaskCompleted(boundTag, result);
            mCallBack.onTaskCompleted(boundTag, result, params);
        }
    }

    protected void failed(String boundTag) {
        if (mCallBack != null && !isStoped) {
            // mException is null unless a subclass called setException.
            mCallBack.onTaskFailed(boundTag, mException);
        }
    }

    protected void failed() {
        failed(mBoundTag);
    }

    protected void executeTask() {
        if (!isStoped) {
            // Runs the parse step with the params saved by start.
            execute(mParams);
        }
    }

    protected void setException(Exception e) {
        mException = e;
    }

    protected void taskOnStart() {
        isHttpRequestInProgress = true;
        if (mCallBack != null)
            mCallBack.onTaskStart(mBoundTag);
    }

    protected void taskOnSuccess(String o) {
        isHttpRequestInProgress = false;
        mRequestData = o;
        executeTask();
    }

    protected void taskOnFailure(Throwable t, int errorNo, String strMsg) {
        if (mCallBack != null) {
            showNetError(errorNo);
        }
        isHttpRequestInProgress = false;
    }

    protected void showNetError(int errorNo) {
        if (mCallBack != null && !isStoped) {
            // For example, errorNo 404 produces an IOException whose message ends in "ErrorNo =
            // 404", which SimpleTaskListener shows as a toast.
            mCallBack.onTaskFailed(mBoundTag, new IOException("网络连接异常!ErrorNo = " + errorNo));
        }
    }

    /**
     * Forwards the afinal callbacks to the overridable taskOn methods, so subclasses such as
     * BasicGetTask can change how failures are handled.
     */
    protected class InnerAjaxCallBack extends AjaxCallBack<String> {
        @Override
        public void onStart() {
            super.onStart();
            taskOnStart();
        }

        @Override
        public void onSuccess(String o) {
            super.onSuccess(o);
            taskOnSuccess(o);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            taskOnFailure(t, errorNo, strMsg);
        }
    }
}
