/*
 * Checks whether a product type has newer products than the app last recorded, and broadcasts to
 * the product list when it does. start fetches a timestamp over HTTP, analyse compares it with the
 * value saved in the "product_time_of_new" preferences, and keep and clear write that store. The
 * context used for preferences is static and is replaced by each getInstance call; when it is
 * null, the application context is used instead. The preferences object is created on first use
 * and reused after that.
 */
package com.dorrorel.kc.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.ui.fragment.FragmentProducts;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListTimeController {
    private static final String TAG = ProductListTimeController.class.getSimpleName();
    /**
     * Sentinel meaning "no timestamp": it is returned when nothing is stored for a name, and used
     * when the response's "time" field is null.
     */
    public static final int DEFAULT_TIME = -2;
    public static final String TAG_TIME = "time";
    private static Context mContext;
    private SharedPreferences mPreferences;

    private ProductListTimeController() {
    }

    private static class Holder {
        public static final ProductListTimeController INSTANCE = new ProductListTimeController();
    }

    public static ProductListTimeController getInstance(Context context) {
        mContext = context;
        return Holder.INSTANCE;
    }

    /**
     * Fires a background GET. Only a successful response reaches analyse, so a failed request
     * never produces a broadcast.
     */
    public void start(final long productTypeId, final String productTypeName) {
        FinalHttp http = new FinalHttp();
        http.get(getUrl(productTypeId), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                analyse(t, productTypeId, productTypeName);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private void analyse(String json, long productTypeId, String productTypeName) {
        try {
            JSONObject o = new JSONObject(json);
            Long oldTime = getOldTime(productTypeName);
            long newTime = o.isNull(TAG_TIME) ? DEFAULT_TIME : o.getLong(TAG_TIME);
            // Broadcasts only when both times are real and the server's is later. For example,
            // stored 100 and received 150 sends ACTION_TIME_CHANGED with the type id, while a name
            // never kept (stored -2) sends nothing. The new time is not saved here; keep is the
            // only writer.
            if (newTime != DEFAULT_TIME && newTime > oldTime
                    && (oldTime != DEFAULT_TIME)) {
                Bundle bundle = new Bundle();
                bundle.putLong("type_id", productTypeId);
                FragmentProducts.sendBroadcast(FragmentProducts.ACTION_TIME_CHANGED, bundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        createSharedPreference("product_time_of_new");
        mPreferences.edit().clear().commit();
    }

    public void keep(String productName, long time) {
        createSharedPreference("product_time_of_new");
        mPreferences.edit().putLong(buildTag(productName), time).commit();
    }

    private Long getOldTime(String productName) {
        createSharedPreference("product_time_of_new");
        return mPreferences.getLong(buildTag(productName), DEFAULT_TIME);
    }

    /**
     * Yields "product_time_of_" followed by the name, so "Tyres" gives "product_time_of_Tyres".
     */
    private String buildTag(String productName) {
        return TAG_TIME.replace(TAG_TIME, "product_" + TAG_TIME + "_of_" + productName);
    }

    private void createSharedPreference(String name) {
        if (mPreferences == null) {
            mPreferences = getContext().getSharedPreferences(name, Activity.MODE_PRIVATE);
        }
    }

    private Context getContext() {
        if (mContext == null) {
            mContext = KCApplication.getContext();
        }
        return mContext;
    }

    private String getUrl(long productId) {
        return String.format("http://mi.carportal.example/interface/kc/GetNewProductTimeStampByType.php?type=%1$s", productId);
    }
}
