/*
 * Adds a cache layer to BasicTask. startFromCache first reads the cache stored under getKey() and
 * falls back to a network start on a miss. A network failure reads the cache when caching is
 * enabled and the run did not begin from the cache. mState records which path triggered the cache
 * read, so the shared cache callback knows whether to start the request or report the saved error
 * number.
 */
package com.dorrorel.kc.task.basic;

import com.dorrorel.kc.task.GetCacheTask;

public abstract class BasicGetTask<Params, Progress, Result, DataT> extends BasicTask<Params, Progress, Result, DataT> {

    private static final int STATE_START = 1;
    private static final int STATE_FAILURE = 2;

    /**
     * isCache marks data from the failure fallback and isStartFromCache marks data loaded at
     * start; isCache() reports either.
     */
    private boolean isCache;
    private boolean isStartFromCache;
    private Params[] mCachaParams;
    private boolean isCacheEnabled;

    private int mErrorNo;
    private int mState;

    public BasicGetTask(String requestUrl, BasicTaskInterface callBack) {
        this(requestUrl, null, callBack);
    }

    public BasicGetTask(String requestUrl, String boundTag, BasicTaskInterface callBack) {
        super(requestUrl, boundTag, callBack);
    }

    @Override
    public void startFromCache(Params... params) {
        mCallBack.onTaskStart(mBoundTag);
        mState = STATE_START;
        mCachaParams = params;
        readCache();
    }

    public boolean isCache() {
        return isCache || isStartFromCache;
    }

    @Override
    @Deprecated
    public void setCacheForbidden(boolean cacheForbidden) {
        setCacheEnabled(!cacheForbidden);
    }

    @Deprecated
    public boolean isCacheForbidden() {
        return !isCacheEnabled();
    }

    public void setCacheEnabled(boolean cacheEnable) {
        isCacheEnabled = cacheEnable;
    }

    public boolean isCacheEnabled() {
        return isCacheEnabled;
    }

    @Override
    protected void taskOnFailure(Throwable t, int errorNo, String strMsg) {
        mState = STATE_FAILURE;
        mErrorNo = errorNo;

        // Example: with caching enabled, a failure with errorNo 500 reads the cache; on a miss,
        // the callback in FAILURE state reports errorNo 500.
        if (!isStartFromCache && isCacheEnabled) {
            readCache();
        } else {
            if (mCallBack != null && isInProgress()) {
                showNetError(errorNo);
            }
        }
        isHttpRequestInProgress = false;
    }

    protected void readCache() {
        GetCacheTask cacheTask = new GetCacheTask(mCacheCallBack);
        cacheTask.execute(getKey());
    }

    protected CallBack mCacheCallBack = new CallBack();

    private class CallBack extends SimpleTaskListener<String> {
        public void onTaskCompleted(String boundTag, String data) {
            mRequestData = data;
            if (mState == STATE_START) {
                isStartFromCache = true;
                executeTask();
            } else if (mState == STATE_FAILURE) {
                isCache = true;
                executeTask();
            }
        }

        public void onTaskFailed(String boundTag, Exception e) {
            if (mState == STATE_START) {
                // start dispatches virtually, so a BasicPostTask posts here. If that request
                // fails, taskOnFailure reads the cache again because isStartFromCache is still
                // false.
                start(mCachaParams);
            } else if (mState == STATE_FAILURE) {
                showNetError(mErrorNo);
            }
        }
    }
}
