/*
 * Fetches the recommended app set and parses it with RecommendAppSetSubstance. The parsed object
 * goes to complete, or failed() is called when parsing threw. There is no cache fallback, and no
 * isInProgress check before calling back.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.RecommendAppSetSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

/**
 * 推荐集合
 *
 */
public class GetRecommendAppSetTask extends
        BasicGetTask<String, Integer, Boolean, RecommendAppSetSubstance> {

    public static final String TAG = "GetRecommendAppSetTask";

    public GetRecommendAppSetTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    public GetRecommendAppSetTask(String url, BasicTaskInterface callBack) {
        super(url, callBack);
    }

    private RecommendAppSetSubstance mRecommendAppSet;

    @Override
    protected Boolean doInBackground(String... strings) {
        // The response goes straight to analyse with no emptiness check; only a JSONException
        // counts as failure here.
        String json = getJson();
        try {
            mRecommendAppSet = new RecommendAppSetSubstance().analyse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            setException(e);
            // json 解析错误
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            complete(mRecommendAppSet);
        } else {
            // Called with no tag, unlike the failed(TAG) calls in most sibling tasks.
            failed();
        }
    }
}
