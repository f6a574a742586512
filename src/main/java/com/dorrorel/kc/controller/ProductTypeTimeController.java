/*
 * Fetches the timestamp of the product type list using a caller-supplied callback, and reports
 * whether a given timestamp differs from the one cached in the "product_type_time" preferences.
 */
package com.dorrorel.kc.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.kc.KCApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ProductTypeTimeController {

    private static AjaxCallBack<String> mCallBack;

    private ProductTypeTimeController() {
    }

    private static class Holder {
        public static final ProductTypeTimeController INSTANCE = new ProductTypeTimeController();
    }

    public static ProductTypeTimeController getInstance(AjaxCallBack<String> callBack) {
        mCallBack = callBack;
        return Holder.INSTANCE;
    }

    public void start() {
        FinalHttp http = new FinalHttp();
        http.get("http://mi.carportal.example/interface/kc/GetProductTypeListTimeStamp.php", mCallBack);
    }

    /**
     * A null str returns false. Otherwise the comparison ignores case, and a differing value is
     * stored before returning true, so passing the same value again returns false. Until something
     * is stored the cached value is empty, so the first non-empty stamp counts as changed.
     */
    public boolean isChanged(Context context, String str) {
        boolean changed = false;
        if (context == null) {
            context = KCApplication.getContext();
        }
        SharedPreferences preferences = context.getSharedPreferences("product_type_time", Activity.MODE_PRIVATE);
        String cacheTimeStamp = preferences.getString("product_type_time", "");
        if (str != null && !str.equalsIgnoreCase(cacheTimeStamp)) {
            changed = true;
            preferences.edit().putString("product_type_time", str).commit();
        }
        return changed;
    }

}
