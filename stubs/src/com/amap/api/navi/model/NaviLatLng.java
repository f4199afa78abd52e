// Part of the stand-in for the outside AMap navigation SDK: a route point.
package com.amap.api.navi.model;

/**
 * Latitude/longitude of a route start or end point.
 */
public class NaviLatLng {

    private final double m_latitude;
    private final double m_longitude;

    public NaviLatLng(double latitude, double longitude) {
        m_latitude = latitude;
        m_longitude = longitude;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }
}
