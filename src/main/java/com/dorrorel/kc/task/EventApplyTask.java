/*
 * Parses the JSON supplied by the base task into a SimpleSubstance on the worker thread and
 * reports it on the UI thread. doInBackground keeps the parsed object in a field and returns
 * whether parsing succeeded. onPostExecute then calls complete with that object, or failed with
 * the class tag.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

public class EventApplyTask extends BasicGetTask<String, Integer, Boolean, SimpleSubstance> {

    public static final String TAG = EventApplyTask.class.getSimpleName();

    private SimpleSubstance  simpleSubstance ;

    public EventApplyTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            simpleSubstance = new SimpleSubstance().analyse(getJson());
        } catch (JSONException e) {
            e.printStackTrace();
            // The JSONException is handed to setException before false is returned, so the failure
            // path carries its cause.
            setException(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean){
            complete(simpleSubstance);
        }else{
            failed(TAG);
        }
    }
}
