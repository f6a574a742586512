/*
 * Parses the getJson() text into a PostDetailInfoSubstance, caching the text under getKey() after
 * a good parse and, on JSONException, parsing the cached copy instead. onPostExecute has no
 * isInProgress() check and always calls either complete() or failed(TAG).
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.PostDetailInfoSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

/**
 *	获取帖子收藏信息数据
 */
public class GetPostDetailForCollectionTask extends BasicGetTask<String, Integer, Boolean, PostDetailInfoSubstance> {
	public static final String TAG = GetPostDetailForCollectionTask.class.getSimpleName();

	private PostDetailInfoSubstance detailInfoSubstance;

	public GetPostDetailForCollectionTask(String url, String boundTag,
			BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;
		
		try {
			detailInfoSubstance = new PostDetailInfoSubstance().analyse(getJson());
			// A null from analyse ends the task as failed without writing the cache or trying the
			// cached copy, because only a JSONException reaches the fallback.
			if (detailInfoSubstance == null) {
				return false; 
			}
			
			CacheManager.getInstance().keepCache(getKey(), getJson());

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
			
			try {
				String json = CacheManager.getInstance().readCache(getKey());

				if (json != null) {
					detailInfoSubstance = new PostDetailInfoSubstance().analyse(CacheManager.getInstance().readCache(getKey()));
					result = true;
				} else {
					// No cached text exists for this key, so both sources have failed.
					result = false;
				}
				
			} catch (JSONException ep1) {
				setException(e);
				
				ep1.printStackTrace();
				
				result = false;
			}
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
			complete(detailInfoSubstance);
		} else {
			failed(TAG);
		}
	}
}
