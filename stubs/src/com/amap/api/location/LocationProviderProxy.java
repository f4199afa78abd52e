// Part of the stand-in for the outside AMap location SDK: the name of its network location provider.
package com.amap.api.location;

/**
 * Provider names accepted by LocationManagerProxy.requestLocationData.
 */
public class LocationProviderProxy {

    /** Network (cell/Wi-Fi) positioning; the stand-in reads whatever Android's providers hold. */
    public static final String AMapNetwork = "lbs";
}
