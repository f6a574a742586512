/*
 * Fetches the product-type list as JSON in the background, parses it into a ProductTypeSet and
 * puts a locally built "all types" entry at its head. doInBackground fills mTypeSet, and
 * onPostExecute hands it to complete, or calls failed(TAG), unless isStoped is set. A response
 * that isCache() reports as not coming from the cache is written to CacheManager under getKey().
 * If parsing the response throws, the copy cached under the same key is parsed instead, and the
 * task fails only when that cache is empty or also unparsable.
 */
package com.dorrorel.kc.task;

import android.text.TextUtils;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.ProductTypeSet;
import com.dorrorel.kc.task.basic.BasicGetTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.ui.fragment.FragmentTypes;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.Logger;

import org.json.JSONException;

public class GetProductTypeTask extends
        BasicGetTask<String, Integer, Boolean, ProductTypeSet> {


    public static final String TAG = GetProductTypeTask.class.getSimpleName();

    public GetProductTypeTask(String url, BasicTaskInterface callBack) {
        super(url, callBack);
    }

    public GetProductTypeTask(String url, String boundTag, BasicTaskInterface callBack) {
        super(url, boundTag, callBack);
    }

    /**
     * Written on the background thread and read in onPostExecute; it stays null when the response
     * is empty.
     */
    private ProductTypeSet mTypeSet = null;

    @Override
    protected Boolean doInBackground(String... params) {
        String result;
        // An empty or null response fails at once, without trying the cache.
        if (TextUtils.isEmpty((result = getJson()))) {
            return false;
        } else {
            try {
                mTypeSet = new ProductTypeSet().analyse(result);
                // Runs before caching, but the raw string is what gets cached, so the extra entry
                // is added again on every parse, cached or not.
                addLocalType();
                // 如果是直接从网络中获取的数据，则缓存到本地
                if (!isCache()) {
                    CacheManager
                            .getInstance()
                            .keepCache(getKey(), result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // 解析数据错误时改用本地缓存
                String cache = CacheManager.getInstance().readCache(getKey());
                // A missing or unparsable cache fails the task with the original exception.
                if (TextUtils.isEmpty(cache)) {
                    setException(e);
                    return false;
                }
                try {
                    mTypeSet = new ProductTypeSet().analyse(cache);
                    addLocalType();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // The exception from the first parse, not e1, is the one stored for the
                    // failure report.
                    setException(e);
                    return false;
                }
                // Returns true only when the cached copy parsed, so complete runs with that set.
                return true;
            }
            return true;
        }
    }

    private void addLocalType() {
        // ProductType is an inner class, so it has to be created through the owning set instance.
        ProductTypeSet.ProductType item = mTypeSet.new ProductType();
        // Given id 0 and inserted at index 0, so the all-types entry comes before every server
        // entry.
        item.setId(0L);
        item.setName(KCApplication.getContext().getResources().getString(R.string.text_all_type));
        mTypeSet.add(0, item);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A stopped task only logs, under FragmentTypes' tag, and calls neither complete nor
        // failed.
        if (isStoped) {
            Logger.w(FragmentTypes.TAG, "停止了任务!不进行回调!");
        } else {
            if (aBoolean) {
                complete(mTypeSet);
            } else {
                failed(TAG);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
