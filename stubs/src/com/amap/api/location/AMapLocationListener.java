// Part of the stand-in for the outside AMap location SDK: the listener LocationManagerProxy reports
// AMapLocations to; it is also an Android LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives located positions (or failures) from LocationManagerProxy.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
