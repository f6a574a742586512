/*
 * Parses the getJson() text into a PostDetailInfoSubstance and caches the text under getKey() once
 * it parses; there is no fallback to cached data. onPostExecute calls complete() with the result,
 * or failed(TAG) on any parse error.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.PostDetailInfoSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

/**
 *	获取动态详细信息数据
 */
public class GetPostDetailTask extends BasicGetTask<String, Integer, Boolean, PostDetailInfoSubstance> {
	public static final String TAG = GetPostDetailTask.class.getSimpleName();

	private PostDetailInfoSubstance infoSubstance;

	public GetPostDetailTask(String url, String boundTag,
			BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;
		
		try {
			infoSubstance = new PostDetailInfoSubstance().analyse(getJson());
			CacheManager.getInstance().keepCache(getKey(), getJson());

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
			// The parse error is kept on the task through setException before failure is reported.
			setException(e);
			
			result = false;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
			complete(infoSubstance);
		} else {
			failed(TAG);
		}
	}
}
