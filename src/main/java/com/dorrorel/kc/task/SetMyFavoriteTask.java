/*
 * Marks or unmarks an item as a favorite by GET. It builds a SimpleSubstance from the reply's
 * status and msg fields and stamps it with pId, so the caller can tell which item the reply is
 * for. A failure is reported under tag, which carries the same id. Callbacks run only while
 * isInProgress() holds.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喜爱，取消喜爱
 */
public class SetMyFavoriteTask extends
        BasicGetTask<String, Integer, Boolean, SimpleSubstance> {

    public static final String TAG = SetMyFavoriteTask.class.getSimpleName();

    private SimpleSubstance simpleSubstance;
    /**
     * Defaults to TAG, and setPId appends the id, so pId "42" gives "SetMyFavoriteTask42"; it is
     * used only by failed.
     */
    private String tag = TAG;
    private String pId;

    /**
     * Unless this runs before the task executes, pId stays null in the result and failures are
     * reported under plain TAG.
     */
    public void setPId(String id) {
        this.pId = id;
        tag = TAG + id;
    }

    public SetMyFavoriteTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        Logger.d(TAG, "喜爱，取消喜爱接口返回：" + getJson());
        try {
            final JSONObject result_json = new JSONObject(getJson());
            simpleSubstance = new SimpleSubstance();
            // Copies the item id into the result, so complete can be matched to the item without a
            // per-item tag.
            simpleSubstance.setIdStr(pId);
            // A missing or null status becomes -1 and a missing msg becomes an empty string, while
            // a non-numeric status throws and fails the run.
            simpleSubstance.setStatus((result_json.isNull("status") ? -1 : result_json.getInt("status")));
            simpleSubstance.setMessage((result_json.isNull("msg") ? "" : result_json.getString("msg")));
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
        if (isInProgress()) {
            if (aBoolean) {
                complete(simpleSubstance);
            } else {
                // The id-suffixed tag tells apart failures of concurrent favorite requests for
                // different items.
                failed(tag);
            }
        }
    }
}
