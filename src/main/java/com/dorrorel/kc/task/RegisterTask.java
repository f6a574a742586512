/*
 * Posts registration parameters and parses the reply into RegisterSetSubstance. It then calls
 * complete, or failed(TAG) after storing the parse error. There is no isInProgress check, so a
 * callback follows every run. The constructor, the response and the result are logged at debug
 * level.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.RegisterSetSubstance;
import com.dorrorel.kc.task.basic.BasicPostTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.Logger;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

/**
 * 注册
 */
public class RegisterTask extends
		BasicPostTask<String, Integer, Boolean, RegisterSetSubstance> {

	public static final String TAG = "RegisterTask";

	private RegisterSetSubstance registerSetSubstance;
	/**
	 * Held for callers through getType and setType; nothing in this class reads it.
	 */
	private String mType;

	public RegisterTask(String url, AjaxParams ajaxParams, String boundTag, BasicTaskInterface callBack) {
		super(url, ajaxParams, boundTag, callBack);
		Logger.d(TAG, "RegisterTask");
	}

	@Override
    protected void onPostExecute(Boolean aBoolean) {
		// Logged before super runs, so every result is recorded, true or false.
		Logger.d(TAG, "onPostExecute--" + aBoolean);
        super.onPostExecute(aBoolean);
		if (aBoolean) {
			complete(registerSetSubstance);
		} else {
			failed(TAG);
		}
    }

	@Override
	protected Boolean doInBackground(String... strings) {
		// The raw response is logged before parsing, and getJson() is read again for analyse.
		Logger.d(TAG, "json:" + getJson());
		try {
			registerSetSubstance = new RegisterSetSubstance().analyse(getJson());
		} catch (JSONException e) {
			e.printStackTrace();
			setException(e);
			return false;
		}
		return true;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}
}
