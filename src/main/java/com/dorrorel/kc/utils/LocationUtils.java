/*
 * Checks whether the system's GPS location provider is currently enabled, using the given Context
 * to reach the location service.
 */
package com.dorrorel.kc.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 描述： 地理位置工具类
 */
public class LocationUtils {
    /**
     * 描述：判断GPS是否开启
     */
    public final static boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
