/*
 * Turns the base task's JSON into a SearchablePostSetSubstance and delivers it through complete,
 * or calls failed() with no tag. No cache is read or written here.
 */
package com.dorrorel.kc.task;

import android.text.TextUtils;

import com.dorrorel.kc.bean.SearchablePostSetSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

public class GetCommunitySearchResultTask extends BasicGetTask<String, Integer, Boolean, SearchablePostSetSubstance> {

    public static final String TAG = GetCommunitySearchResultTask.class.getSimpleName();

    private SearchablePostSetSubstance mPostSetSubstance;

    public GetCommunitySearchResultTask(String url, BasicTaskInterface callBack) {
        super(url, callBack);
    }

    public GetCommunitySearchResultTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String json = getJson();
        // Empty or null JSON fails at once with no exception recorded, so failed() is reached
        // without a cause being set.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        // A JSONException is passed to setException before false is returned. The parsed object is
        // kept in a field for onPostExecute.
        try {
            mPostSetSubstance = new SearchablePostSetSubstance().analyse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            setException(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            complete(mPostSetSubstance);
        } else {
            failed();
        }
    }


}
