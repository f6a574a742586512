/*
 * Sends a comment request by GET and builds a SimpleSubstance by reading the reply's status and
 * msg fields directly, rather than through analyse. Callbacks run only while isInProgress() holds.
 * A reply that is not a JSON object fails with its exception stored.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCommentTask extends
        BasicGetTask<String, Integer, Boolean, SimpleSubstance> {

    public static final String TAG = SetCommentTask.class.getSimpleName();

    private SimpleSubstance simpleSubstance;

    public SetCommentTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // A response that is not a JSON object throws JSONException here and fails the task.
            final JSONObject result_json = new JSONObject(getJson());
            simpleSubstance = new SimpleSubstance();
            // A missing or JSON-null status becomes -1, but a present non-numeric value throws;
            // for example {"msg":"ok"} gives status -1 and message "ok".
            simpleSubstance.setStatus((result_json.isNull("status") ? -1 : result_json.getInt("status")));
            // A missing or null msg becomes an empty string instead of failing.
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
                failed(TAG);
            }
        }
    }
}
