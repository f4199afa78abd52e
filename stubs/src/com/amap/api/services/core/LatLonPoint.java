// Part of the stand-in for the outside AMap search SDK: a latitude/longitude pair of a search result.
package com.amap.api.services.core;

/**
 * Position of a POI.
 */
public class LatLonPoint {

    private final double m_latitude;
    private final double m_longitude;

    public LatLonPoint(double latitude, double longitude) {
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
