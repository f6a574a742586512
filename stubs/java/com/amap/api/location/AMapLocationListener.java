// Plain stand-in for a map location SDK's AMapLocationListener (no served version has LocationManagerProxy); location is not rebuilt.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the map location SDK's AMapLocationListener (location services are not rebuilt,
 * and no registry serves a version with LocationManagerProxy): told each location fix.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
