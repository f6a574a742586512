// Plain stand-in for a map location SDK's LocationManagerProxy (no served version has LocationManagerProxy); location is not rebuilt.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the map location SDK's LocationManagerProxy (location services are not rebuilt,
 * and no registry serves a version with LocationManagerProxy). requestLocationUpdates reports a
 * fixed position on the main thread, the first right after the call and then every minTime ms,
 * until removeUpdates or destory. The position comes from the system properties
 * "kc.location.lat" and "kc.location.lng", by default 39.9042, 116.4074.
 */
public class LocationManagerProxy {

    private static final double DEFAULT_LAT = 39.9042;
    private static final double DEFAULT_LNG = 116.4074;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> mUpdates = new HashMap<AMapLocationListener, Runnable>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * Has no effect on the stand-in position.
     */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationUpdates(final String provider, final long minTime, float minDistance,
                                       final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                AMapLocation location = new AMapLocation(provider);
                location.setLatitude(readCoordinate("kc.location.lat", DEFAULT_LAT));
                location.setLongitude(readCoordinate("kc.location.lng", DEFAULT_LNG));
                location.setTime(System.currentTimeMillis());
                if (minTime > 0) {
                    mHandler.postDelayed(this, minTime);
                }
                listener.onLocationChanged(location);
            }
        };
        mUpdates.put(listener, update);
        mHandler.post(update);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable update = mUpdates.remove(listener);
        if (update != null) {
            mHandler.removeCallbacks(update);
        }
    }

    public void destory() {
        for (Runnable update : mUpdates.values()) {
            mHandler.removeCallbacks(update);
        }
        mUpdates.clear();
    }

    private static double readCoordinate(String property, double defaultValue) {
        try {
            return Double.parseDouble(System.getProperty(property, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
