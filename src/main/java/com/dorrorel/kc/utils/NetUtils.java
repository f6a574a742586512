/*
 * Answers network questions through the system ConnectivityManager and shows a short network-error
 * toast. isWifi uses a lazily created, shared manager and records its last result in a static
 * field. checkConnection gets its own manager on each call. The no-argument showNetError falls
 * back to the application Context.
 */
package com.dorrorel.kc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;

/**
 * 控制网络类
 * 1.判断网络是否可用
 * 2.判断wifi是否开启
 * 3.显示网络异常
 */
public class NetUtils {
    private static ConnectivityManager connectMgr;
    /**
     * Overwritten on every isWifi call; checkConnection declares a local variable with the same
     * name and does not touch this field.
     */
    private static NetworkInfo mNetInfo;

    private final static void createUtils() {
        if (connectMgr == null) {
            connectMgr = (ConnectivityManager) KCApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * 判断wifi网络是否开启
     */
    public static boolean isWifi() {
        createUtils();
        // A null result means there is no active network, which isWifi reports as false.
        mNetInfo = connectMgr.getActiveNetworkInfo();
        if (mNetInfo == null) return false;
        return mNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 检测网络连接是否可用
     */
    public static boolean checkConnection() {
        ConnectivityManager cwjManager = (ConnectivityManager) KCApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This local shadows the static field of the same name, so the field keeps isWifi's last
        // value.
        NetworkInfo mNetInfo = cwjManager.getActiveNetworkInfo();
        // Requires an active network that also reports itself available.
        return mNetInfo != null && mNetInfo.isAvailable();
    }

    /**
     * 显示网络异常
     */
    public static void showNetError(Context context) {
        Toast.makeText(context, R.string.text_net_error,Toast.LENGTH_SHORT).show();
    }
    public static void showNetError() {
        showNetError(KCApplication.getContext());
    }

}
