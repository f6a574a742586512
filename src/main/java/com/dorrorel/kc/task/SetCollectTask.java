/*
 * Sends a collect request by GET and parses the reply into SimpleSubstance. It then calls
 * complete, or failed(TAG) with the parse error stored by setException. It calls back without
 * checking isInProgress.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

public class SetCollectTask extends
		BasicGetTask<String, Integer, Boolean, SimpleSubstance> {

	public static final String TAG = SetCollectTask.class.getSimpleName();

	private SimpleSubstance simpleSubstance;

	public SetCollectTask(String url, String tag, BasicTaskInterface callBack) {
		super(url, tag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		try {
			// Only a JSONException from analyse counts as failure; there is no cache fallback.
			simpleSubstance = new SimpleSubstance().analyse(getJson());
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
			complete(simpleSubstance);
		} else {
			failed(TAG);
		}
    }
}
