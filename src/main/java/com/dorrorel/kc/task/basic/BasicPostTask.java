/*
 * Turns BasicGetTask's GET request into a form-urlencoded POST while keeping the cache and parsing
 * flow. Every start overload funnels into the three-argument one, which posts either mAjaxParams
 * or the given AjaxParams, with null headers unless they are passed in.
 */
package com.dorrorel.kc.task.basic;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

public abstract class BasicPostTask<Params, Progress, Result, DataT> extends BasicGetTask<Params, Progress, Result, DataT> {

    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    private AjaxParams mAjaxParams;

    public BasicPostTask(String requestUrl, BasicTaskInterface callBack) {
        super(requestUrl, callBack);
    }

    public BasicPostTask(String requestUrl, String boundTag, BasicTaskInterface callBack) {
        super(requestUrl, boundTag, callBack);
    }

    public BasicPostTask(String requestUrl, AjaxParams ajaxParams, BasicTaskInterface callBack) {
        super(requestUrl, callBack);
        mAjaxParams = ajaxParams;
    }

    public BasicPostTask(String requestUrl, AjaxParams ajaxParams, String boundTag, BasicTaskInterface callBack) {
        super(requestUrl, boundTag, callBack);
        mAjaxParams = ajaxParams;
    }

    public void setAjaxParams(AjaxParams ajaxParams) {
        mAjaxParams = ajaxParams;
    }

    @Override
    public void start(Params... params) {
        // Uses the parameters stored by a constructor or setAjaxParams; these stay null if neither
        // set them.
        start(mAjaxParams, params);
    }

    @Override
    public void start(AjaxParams ajaxParams, Params... params) {
        start(null, ajaxParams, params);
    }

    @Override
    public void start(Header[] headers, AjaxParams ajaxParams, Params... params) {
        // A stopped task sends no request. mParams is saved so that executeTask later runs the
        // AsyncTask with the same arguments.
        if (!isStoped) {
            mParams = params;
            mFinalHttp.post(mRequestUrl, headers, ajaxParams, CONTENT_TYPE, mAjaxCallBack);
        }
    }
}
