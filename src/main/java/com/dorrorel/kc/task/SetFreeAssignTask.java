/*
 * Sends a GET request that sets the first-round purchase time and parses the reply into
 * SetFreeAssignInfo. It calls complete, or failed(TAG) after setException has stored the parse
 * error. It calls back without checking isInProgress.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.SetFreeAssignInfo;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

/**
 * 设置首轮指定购买时间
 */
public class SetFreeAssignTask extends
		BasicGetTask<String, Integer, Boolean, SetFreeAssignInfo> {

	public static final String TAG = SetFreeAssignTask.class.getSimpleName();

	private SetFreeAssignInfo freeAssignInfo;

	public SetFreeAssignTask(String url, String boundTag,
			BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		try {
			// Any JSONException from analyse ends the run with false; there is no retry or cache.
			freeAssignInfo = new SetFreeAssignInfo().analyse(getJson());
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
			complete(freeAssignInfo);
		} else {
			failed(TAG);
		}
    }
}
