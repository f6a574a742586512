/*
 * The raw getJson() text is logged, parsed into a ProductDetailInfo and stored under getKey() when
 * it parses. A JSONException switches to parsing whatever CacheManager holds for that key. The
 * flag returned by doInBackground picks complete(detailInfo) or failed(TAG) in onPostExecute.
 */
package com.dorrorel.kc.task;

import com.dorrorel.kc.bean.ProductDetailInfo;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONException;

public class GetProductDetailTask extends BasicGetTask<String, Integer, Boolean, ProductDetailInfo> {
	public static final String TAG = "GetProductDetailTask";

	private ProductDetailInfo detailInfo;

	public GetProductDetailTask(String url, String boundTag,
                                BasicTaskInterface callBack) {
		super(url, boundTag, callBack);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result;
		
		Logger.d(TAG, "json:" + getJson());
		
		try {
			detailInfo = new ProductDetailInfo().analyse(getJson());
			// The cache write follows a successful analyse, so only parsable text is stored for
			// later fallback.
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
					// Without cached text the task fails.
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
