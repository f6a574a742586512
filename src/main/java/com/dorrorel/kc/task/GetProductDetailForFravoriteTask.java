/*
 * Parses the getJson() text into a ProductDetailInfo, logging the raw text first, caching it under
 * getKey() after a good parse and parsing the cached copy when the fresh text throws
 * JSONException. onPostExecute hands the result to complete() or calls failed(TAG), with no
 * isInProgress() check.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.ProductDetailInfo;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONException;

public class GetProductDetailForFravoriteTask extends BasicGetTask<String, Integer, Boolean, ProductDetailInfo> {
	public static final String TAG = "GetProductDetailForFravoriteTask";

	private ProductDetailInfo detailInfo;

	public GetProductDetailForFravoriteTask(String url, String boundTag,
                                            BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;
		
		// Logs the whole response at debug level before parsing, so the text is visible even when
		// analyse fails.
		Logger.d(TAG, "json:" + getJson());
		
		try {
			detailInfo = new ProductDetailInfo().analyse(getJson());
			CacheManager.getInstance().keepCache(getKey(), getJson());

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
			
			try {
				String json = CacheManager.getInstance().readCache(getKey());

				if (json != null) {
					detailInfo = new ProductDetailInfo().analyse(CacheManager.getInstance().readCache(getKey()));
					result = true;
				} else {
					// The fresh parse failed and no cached text exists for this key.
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
			complete(detailInfo);
		} else {
			failed(TAG);
		}
	}
}
