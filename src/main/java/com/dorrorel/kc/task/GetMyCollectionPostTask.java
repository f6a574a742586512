/*
 * Turns the getJson() text into a MyCollectionSet in the background, storing that text in
 * CacheManager under getKey() once it parses and falling back to the cached copy when it throws
 * JSONException. doInBackground leaves the set in a field and returns a flag that onPostExecute
 * uses to call complete() with the set or failed(TAG), skipping both when isInProgress() is false.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.MyCollectionSet;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

public class GetMyCollectionPostTask extends BasicGetTask<String, Integer, Boolean, MyCollectionSet> {

	public static final String TAG = GetMyCollectionPostTask.class.getSimpleName();

	private MyCollectionSet myCollectionSet;

	public GetMyCollectionPostTask(String url, String boundTag, BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;

		try {
			myCollectionSet = new MyCollectionSet().analyse(getJson());
			// Written only after analyse succeeded, so text that fails to parse never replaces the
			// last good copy.
			CacheManager.getInstance().keepCache(getKey(), getJson());

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();

			try {
				String json = CacheManager.getInstance().readCache(getKey());

				if (json != null) {
					myCollectionSet = new MyCollectionSet().analyse(json);
					result = true;
				} else {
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
			complete(myCollectionSet);
		} else {
			failed(TAG);
		}
	}

}
