package com.dorrorel.kc;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application that keeps the application context in a static field, so that helpers without a
 * Context of their own (controllers, tasks, adapters, CacheManager) can reach it. The context is
 * set in onCreate, before any activity starts.
 */
public class KCApplication extends Application {

    private static Context sContext;

    /**
     * Set to true by GetNewBreakRuleTask after it has checked the break-rule time, and back to
     * false when the user confirms leaving ActivityMain.
     */
    public static boolean isUpdateDb;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The versionCode of the manifest, or 0 if the package info cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The versionName of the manifest, or "" if the package info cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getPackageNameStr() {
        return sContext.getPackageName();
    }

    /**
     * The absolute path of the internal cache directory, without a trailing separator.
     */
    public static String getCacheDirStr() {
        return sContext.getCacheDir().getAbsolutePath();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
