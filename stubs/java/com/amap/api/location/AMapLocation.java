// Plain stand-in for a map location SDK's AMapLocation (no served version has LocationManagerProxy); location is not rebuilt.
package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the map location SDK's AMapLocation (location services are not rebuilt, and no
 * registry serves a version with LocationManagerProxy): a plain android.location.Location, as the
 * real one is.
 */
public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
