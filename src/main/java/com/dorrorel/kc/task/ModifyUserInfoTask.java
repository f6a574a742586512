package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicPostTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

public class ModifyUserInfoTask extends
		BasicPostTask<String, Integer, Boolean, SimpleSubstance> {

	public static final String TAG = ModifyUserInfoTask.class.getSimpleName();

	private SimpleSubstance simpleSubstance;

	public ModifyUserInfoTask(String url, String boundTag,
			BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	/**
	 * Only a null response fails; a parse error is printed and still returns true.
	 */
	@Override
	protected Boolean doInBackground(String... strings) {
		if (getJson() == null) {
			return false;
		} else {
			try {
				simpleSubstance = new SimpleSubstance().analyse(getJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if (aBoolean) {
			// After a parse error simpleSubstance may be null when passed on.
			complete(simpleSubstance);
		} else {
			failed(TAG);
		}
	}
}
