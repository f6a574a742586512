/*
 * Turns the getJson() text into a MyPostSet: the text is parsed in the background and cached under
 * getKey() on success, and the cached text is parsed instead if the fresh one throws
 * JSONException. onPostExecute passes the set to complete() or calls failed(TAG), and returns
 * early when isInProgress() is false.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.MyPostSet;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

public class GetMyPostTask extends BasicGetTask<String, Integer, Boolean, MyPostSet> {

	public static final String TAG = GetMyPostTask.class.getSimpleName();

	private MyPostSet myPostSet;

	public GetMyPostTask(String url, String boundTag, BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;

		try {
			myPostSet = new MyPostSet().analyse(getJson());
			CacheManager.getInstance().keepCache(getKey(), getJson());

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();

			try {
				String json = CacheManager.getInstance().readCache(getKey());

				if (json != null) {
					myPostSet = new MyPostSet().analyse(json);
					result = true;
				} else {
					// The fresh text failed and no cache exists, so the task reports failure.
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
			complete(myPostSet);
		} else {
			failed(TAG);
		}

	}
}
