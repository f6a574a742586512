/*
 * Reads the "time" value from the getJson() text and compares it with the ruleTime stored in
 * SharedPreferences to decide whether an EngineFrameQueryTask must run. doInBackground only
 * extracts the value. onPostExecute does the comparison, starts the query, clears the "illegals"
 * cache directory when an earlier time differs, then stores the new time and sets
 * KCApplication.isUpdateDb.
 */
package com.dorrorel.kc.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.Constants;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.MD5Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewBreakRuleTask extends BasicGetTask<String, Integer, Boolean, SimpleSubstance> {

	public static final String TAG = GetNewBreakRuleTask.class.getSimpleName();

	public static final String FILE_NAME_ILLEGAL_QUERY_CITY = "illegal_query_city.txt";

	private boolean isFirst;
	private String time;

	public GetNewBreakRuleTask(String url, String boundTag, BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		try {// 获取服务器返回的时间，并作记录，与上次保持的时间做对比，看是否需要更新
			JSONObject obj = new JSONObject(getJson());
			// A missing or JSON-null "time" becomes an empty string, which starts no query below
			// but is still stored as ruleTime.
			if (!obj.isNull("time")) {
				time = obj.getString("time");
			} else {
				time = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Always true; a parse failure shows only as time staying null, which onPostExecute
		// checks.
		return (true);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && time != null) {
			SharedPreferences sharedPreferences = KCApplication.getContext().getSharedPreferences(Constants.SHAREDPF_NAME.SHAREDPF_NEW_BREAK_RULE_TIME_DATA, Context.MODE_PRIVATE);
			String ruleTime = sharedPreferences.getString("ruleTime", "");

			// Example: stored "" and server "t1" takes this first-run branch; stored "t1" and
			// server "t2" takes the next one; stored "t2" and server "t2" starts nothing.
			if ((ruleTime.equalsIgnoreCase("")) && !time.equalsIgnoreCase("")) {
				isFirst = true;
				EngineFrameQueryTask engineFrameQueryTask = new EngineFrameQueryTask("http://203.0.113.17:9008/InputsCondition.aspx", EngineFrameQueryTask.TAG, null);
				engineFrameQueryTask.start();
			} else if (!time.equalsIgnoreCase("") && !time.equalsIgnoreCase(ruleTime)) {
				isFirst = false;
				EngineFrameQueryTask engineFrameQueryTask = new EngineFrameQueryTask("http://203.0.113.17:9008/InputsCondition.aspx", EngineFrameQueryTask.TAG, null);
				engineFrameQueryTask.start();
				//更新前删除之前的cache
				String cachePath = CacheManager.getInstance().getCachePath() + MD5Utils.MD5("illegals") + File.separator;
				CacheManager.getInstance().clearCache(cachePath);

			}

			// Runs for every parsed response, including when no query was started.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("ruleTime", time);
			editor.commit();
			KCApplication.isUpdateDb = true;
		}
	}

}
