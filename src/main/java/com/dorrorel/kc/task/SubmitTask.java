/*
 * Turns the response text that BasicTask has stored, whether it came from the network or the
 * cache, into a SubmitBackSubstance on the background thread. It then reports either the parsed
 * object or a failure to the callback on the main thread.
 */
package com.dorrorel.kc.task;

import android.text.TextUtils;

import com.dorrorel.kc.bean.SubmitBackSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

public class SubmitTask extends BasicGetTask<String, Integer, Boolean, SubmitBackSubstance> {

	public static final String  TAG = SubmitTask.class.getSimpleName();

	private SubmitBackSubstance mSubmitBackSubstance;
	
	public SubmitTask(String requestUrl, BasicTaskInterface callBack) {
		super(requestUrl, callBack);
	}
	
	public SubmitTask(String requestUrl, String boundTag, BasicTaskInterface callBack) {
		super(requestUrl, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
        String json = getJson();
        // A null or empty body fails without recording an exception.
        if(TextUtils.isEmpty(json))
        	return false;
        try {
			mSubmitBackSubstance = new SubmitBackSubstance().analyse(json);
		} catch (JSONException e) {
			// Stored so that failed() can pass the parse error on to the callback.
			setException(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
    protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if(aBoolean)
           complete(mSubmitBackSubstance);
        else
           failed();
    }
}
