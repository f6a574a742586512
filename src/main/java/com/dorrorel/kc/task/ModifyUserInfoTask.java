/*
 * Posts a user-info change and parses the reply into a SimpleSubstance. A null response fails
 * without storing an exception, while a parse error is stored with setException. onPostExecute
 * calls complete or failed() without checking isInProgress.
 */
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
	 * A null response fails; a parse error is printed and also fails.
	 */
	@Override
	protected Boolean doInBackground(String... strings) {
		// An empty but non-null string is not rejected here and goes on to analyse.
		if (getJson() == null) {
			return false;
		} else {
			try {
				simpleSubstance = new SimpleSubstance().analyse(getJson());
			} catch (JSONException e) {
				e.printStackTrace();
				setException(e);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if (aBoolean) {
			// simpleSubstance holds the parsed result when passed on.
			complete(simpleSubstance);
		} else {
			// Called with no tag; on the null-response path no exception has been set before this.
			failed();
		}
	}
}
