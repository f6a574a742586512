/*
 * Asks the server for the app's latest update stamp. When it differs from the stamp saved in the
 * preferences named by TAG, it clears the cached product data and every stored product-list
 * timestamp so that they are fetched fresh.
 */
package com.dorrorel.kc.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.utils.CacheManager;
import com.dorrorel.kc.utils.MD5Utils;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ProductUpdateController {

    public static final String ARGS_UPDATE = "product_update";
    public static final String TAG = ProductUpdateController.class.getSimpleName();
    private SharedPreferences mPreferences;

    private ProductUpdateController() {
    }

    private static class Holder {
        public static final ProductUpdateController INSTANCE = new ProductUpdateController();
    }

    public static ProductUpdateController getInstance() {
        return Holder.INSTANCE;
    }

    public void start() {
        FinalHttp http = new FinalHttp();
        http.get("http://mi.carportal.example/interface/kc/GetAppNewTime.php", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The comparison ignores case, and an empty response clears nothing.
                mPreferences = createPreferences();
                String oldStamp = mPreferences.getString(ARGS_UPDATE, "");
                if (!TextUtils.isEmpty(t)) {
                    if (!t.equalsIgnoreCase(oldStamp)) {
                        // Product cache lives under a folder, named by the MD5 of "products",
                        // inside the cache root.
                        String cacheDir = CacheManager.getInstance().getCachePath() + MD5Utils.MD5("products") + File.separator;
                        CacheManager.getInstance().clearCache(cacheDir);
                        ProductListTimeController.getInstance(KCApplication.getContext()).clear();
                    }
                }
                // This runs whether or not anything was cleared. An empty response therefore also
                // replaces the saved stamp, and the next non-empty stamp will count as new.
                mPreferences.edit().putString(ARGS_UPDATE, t).commit();
            }
        });
    }

    /**
     * Opens the preferences once from the application context and reuses them afterwards.
     */
    private SharedPreferences createPreferences() {
        if (mPreferences == null) {
            mPreferences = KCApplication.getContext().getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        }
        return mPreferences;
    }
}
