/*
 * Parses the getJson() text into a PostSetSubstance and writes it to the cache under getKey() only
 * when isCacheEnabled() is true. Empty text or a JSONException fails the task without any cache
 * fallback, and onPostExecute reports that through failed() without a tag.
 */
package com.dorrorel.kc.task;

import android.text.TextUtils;

import com.dorrorel.kc.bean.PostSetSubstance;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;

import org.json.JSONException;

public class GetPostSetTask extends BasicGetTask<String, Integer, Boolean, PostSetSubstance> {
	
	public static final String TAG = GetPostSetTask.class.getSimpleName();

	private PostSetSubstance mPostSetSubstance;

	public GetPostSetTask(String url, BasicTaskInterface callBack) {
		super(url, callBack);
	}

	public GetPostSetTask(String url, String boundTag, BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean result;
		
		String json = getJson();
		
		// TextUtils.isEmpty is true for both null and "", so a missing response fails before
		// analyse runs.
		if (TextUtils.isEmpty(json)) {
			result = false;
		} else {
			try {
				mPostSetSubstance = new PostSetSubstance().analyse(json);
				
				if (isCacheEnabled()) {
					CacheManager.getInstance().keepCache(getKey(), json);
				}
			} catch (JSONException e) {
				setException(e);
				
				e.printStackTrace();
				
				// keepCache above runs only after analyse returns, so text that fails to parse is
				// never cached.
				return false;
			}
			
			result = true;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (result) {
			complete(mPostSetSubstance);
		} else {
			failed();
		}
	}
}
