/*
 * Parses the fetched or cached response into a VersionSubstance on the background thread. On the
 * main thread it then reports either the result through complete or the stored JSONException
 * through failed.
 */
package com.dorrorel.kc.task.basic;

import com.dorrorel.kc.bean.VersionSubstance;

import org.json.JSONException;

/*
 * 检测版本更新Task
 */
public class GetVersionInfoTask extends BasicGetTask<String, Integer, Boolean, VersionSubstance> {

    public static final String TAG = GetVersionInfoTask.class.getSimpleName();

    private VersionSubstance mVersionSubstance;

    public GetVersionInfoTask(String requestUrl, BasicTaskInterface callBack) {
        super(requestUrl, callBack);
    }

    public GetVersionInfoTask(String requestUrl, String boundTag, BasicTaskInterface callBack) {
        super(requestUrl, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            mVersionSubstance = new VersionSubstance().analyse(getJson());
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
        // Results are delivered only while isInProgress() holds; otherwise nothing is reported.
        if (isInProgress()) {
            if (aBoolean)
                complete(mVersionSubstance);
            else
                failed();
        }
    }
}
