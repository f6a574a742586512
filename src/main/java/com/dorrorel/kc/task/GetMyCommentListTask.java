/*
 * Parses the getJson() text into a MyCommentSet on the background thread, keeping the text in
 * CacheManager under getKey() after a good parse and parsing the cached copy instead when the
 * fresh text throws JSONException. onPostExecute delivers the set through complete() or reports
 * failed(TAG), but does nothing once isInProgress() is false.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.MyCommentSet;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

public class GetMyCommentListTask extends BasicGetTask<String, Integer, Boolean, MyCommentSet> {

	public static final String TAG = GetMyCommentListTask.class.getSimpleName();

	private MyCommentSet myCommentSet;

	public GetMyCommentListTask(String url, String boundTag, BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;

		try {
			myCommentSet = new MyCommentSet().analyse(getJson());
			CacheManager.getInstance().keepCache(getKey(), getJson());

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();

			try {
				String json = CacheManager.getInstance().readCache(getKey());

				if (json != null) {
					myCommentSet = new MyCommentSet().analyse(json);
					result = true;
				} else {
					// No cached text exists for this key, so there is nothing to fall back on.
					result = false;
				}

			} catch (JSONException e1) {
				e1.printStackTrace();

				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!isInProgress()) {
			return;
		}

		if (result) {
			complete(myCommentSet);
		} else {
			failed(TAG);
		}

	}
}
