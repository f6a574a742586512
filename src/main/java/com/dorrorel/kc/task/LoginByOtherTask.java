/*
 * Performs a login GET request and parses the reply into LoginInfo. It passes that to complete, or
 * calls failed(TAG) after the parse error has been stored with setException. Callbacks fire only
 * while isInProgress() is true.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.LoginInfo;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import org.json.JSONException;

/**
 * 登陆
 */
public class LoginByOtherTask extends
		BasicGetTask<String, Integer, Boolean, LoginInfo> {

	public static final String TAG = LoginByOtherTask.class.getSimpleName();

	/**
	 * Filled in doInBackground; it stays null when parsing threw.
	 */
	private LoginInfo loginInfo;

	public LoginByOtherTask(String url, String tag, BasicTaskInterface callBack) {
		super(url, tag, callBack);
	}

	@Override
    protected void onPostExecute(Boolean aBoolean) {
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
