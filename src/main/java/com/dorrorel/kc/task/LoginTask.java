/*
 * Performs a login GET request and parses the reply into LoginInfo. The constructor, the response
 * and the result are logged at debug level. complete or failed(TAG) runs only while isInProgress()
 * holds, and a parse error is stored first with setException.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONException;

/**
 * 登陆
 */
public class LoginTask extends
		BasicGetTask<String, Integer, Boolean, LoginInfo> {

	public static final String TAG = "LoginTask";

	private LoginInfo loginInfo;

	public LoginTask(String url, String boundTag, BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
		Logger.d(TAG, "LoginTask");
	}

	@Override
    protected void onPostExecute(Boolean aBoolean) {
		// Logged before super runs, so the line appears even when isInProgress() is false and no
		// callback follows.
		Logger.d(TAG, "onPostExecute--" + aBoolean);
		super.onPostExecute(aBoolean);
		if (isInProgress()) {
			if (aBoolean) {
				complete(loginInfo);
			} else {
				failed(TAG);
			}
		}
    }

	@Override
	protected Boolean doInBackground(String... strings) {
		// The full response is logged before it is parsed.
		Logger.d(TAG, "json:" + getJson());
		try {
			loginInfo = new LoginInfo().analyse(getJson());
		} catch (JSONException e) {
			e.printStackTrace();
			setException(e);
			return false;
		}
		return true;
	}
}
