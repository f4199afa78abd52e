// Part of the stand-in for the outside AMap 2D map SDK: a marker icon, given as a drawable resource.
package com.amap.api.maps2d.model;

/**
 * Marker icon made from a drawable resource.
 */
public class BitmapDescriptor {

    private final int m_resourceId;

    BitmapDescriptor(int resourceId) {
        m_resourceId = resourceId;
    }

    public int getResourceId() {
        return m_resourceId;
    }
}
