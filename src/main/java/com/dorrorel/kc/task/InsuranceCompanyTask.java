/*
 * Reads insurance_company.txt from the app's assets and parses it into an InsuranceSetSubstance on
 * a background thread. The result goes to the callback under TAG. It extends AsyncTask directly,
 * so it calls onTaskCompleted and onTaskFailed itself and keeps its own exception field. An IO or
 * JSON error is stored in mEexception and passed to onTaskFailed.
 */
package com.dorrorel.kc.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dorrorel.kc.bean.InsuranceSetSubstance;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CommonUtils;
import com.dorrorel.kc.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class InsuranceCompanyTask extends
		AsyncTask<String, Integer, Boolean> {

	public static final String TAG = InsuranceCompanyTask.class.getSimpleName();

	private Context mContext;
	private BasicTaskInterface mCallBack;
	/**
	 * Set only in the two catch blocks; it stays null when false comes from a null stream.
	 */
	private Exception mEexception;

	private InsuranceSetSubstance insuranceSetSubstance;

	public InsuranceCompanyTask(BasicTaskInterface callBack, Context
			context) {
		this.mContext = context;
		this.mCallBack = callBack;

	}

	@Override
	protected Boolean doInBackground(String... strings) {

		try {
			InputStream inputStream = mContext.getAssets().open("insurance_company.txt");
			if (inputStream != null) {
				// No charset is passed, so the bytes are decoded with the platform default
				// charset.
				String json = new String(CommonUtils.readInputStream(inputStream));
				insuranceSetSubstance = new InsuranceSetSubstance().analyse
						(json);
				Logger.d("ActivityInsuranceCompany", "解析数据成功------");
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
			mEexception = e;
			Logger.d("ActivityInsuranceCompany", "IO异常------");
		} catch (JSONException e) {
			e.printStackTrace();
			mEexception = e;
			Logger.d("ActivityInsuranceCompany", "JSON异常------");
		}
		// Reached after either catch, or when open returned null.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {

		super.onPostExecute(aBoolean);
		if (aBoolean) {
			mCallBack.onTaskCompleted(TAG, insuranceSetSubstance);
		} else {
			mCallBack.onTaskFailed(TAG, mEexception);
		}
	}
}
