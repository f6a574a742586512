/*
 * Rebuilds a product list from the "products" cache alone, with no network request. Each string
 * passed to execute is an offset; for each one the task formats the list URL, uses it as the cache
 * key, and parses the cached text into a ProductSet that it either starts or appends to.
 * setProductTypeId and setLimit must be called before execute, since both feed every URL.
 */
package com.dorrorel.kc.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrorel.kc.bean.ProductSet;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONException;

public class GetProductSetCacheTask extends AsyncTask<String, Integer, Boolean> {
	public static final String TAG = GetProductSetCacheTask.class.getSimpleName();

	private SimpleTaskListener<SimpleSubstance> mCallBack;
	private CacheManager mCacheManager;
	private ProductSet mProductSet;

	private long mProductTypeId;
	private int mLimit;
	private String mPaidTime = "";
	private String mFreeTime = "";

	public GetProductSetCacheTask(SimpleTaskListener<SimpleSubstance> callBack) {
		mCallBack = callBack;

		mCacheManager = CacheManager.getInstance();
	}

	public void setProductTypeId(long productTypeId) {
		mProductTypeId = productTypeId;
	}

	public void setLimit(int limit) {
		mLimit = limit;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String paidTime;
		String freeTime;
		String url;

		if (params != null) {
			for (String offset : params) {
				// Times for the next page come from the set built so far, so each later page's key
				// depends on the cached pages before it; empty or literal "null" values keep the
				// previous ones.
				if (mProductSet != null) {
					paidTime = mProductSet.getPaidTime();
					freeTime = mProductSet.getFreeTime();

					if (!TextUtils.isEmpty(paidTime) && !paidTime.equalsIgnoreCase("null")) {
						mPaidTime = paidTime;
					}
					if (!TextUtils.isEmpty(freeTime) && !freeTime.equalsIgnoreCase("null")) {
						mFreeTime = freeTime;
					}
				}

				url = String.format(String.format("http://api.example/interface/kc/GetProductListByType.php?type=%1$s&offset=%2$s&limit=%3$s&pPaidTime=%4$s&pFreeTime=%5$s",
						mProductTypeId + "", offset, mLimit, mPaidTime,
						mFreeTime));

				if (TextUtils.isEmpty(url)) {
					return false;
				}

				// Example: params {"0", "20"} with limit 20 reads two entries; if the second key
				// is missing the task returns false, and the first page is never delivered.
				if (!mCacheManager.hasKey("products", url)) {
					return false;
				}

				String json = mCacheManager.readCache("products", url);

				try {
					if (mProductSet == null) {
						mProductSet = new ProductSet().analyse(json);
					} else {
						mProductSet.addAll(new ProductSet().analyse(json));
					}
				} catch (JSONException e) {
					Logger.e(TAG, "多条缓存读取出错!" + e.toString());

					// Deletes the entry that failed to parse, so the next read does not hit it
					// again.
					CacheManager.getInstance().deleteCache("products", url);

					return false;
				}
			}
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (isCancelled() || mCallBack == null) {
			return;
		}

		if (result) {
			mCallBack.onTaskCompleted(TAG, mProductSet);
		} else {
			mCallBack.onTaskFailed(TAG, null);
		}
	}
}
