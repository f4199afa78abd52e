// Part of the stand-in for the outside AMap 2D map SDK: a map position.
package com.amap.api.maps2d.model;

/**
 * Latitude and longitude in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
