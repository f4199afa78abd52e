// Part of the stand-in for the outside AMap 2D map SDK: position, title and icon of a map marker.
package com.amap.api.maps2d.model;

/**
 * Settings of a marker to add with AMap.addMarker.
 */
public class MarkerOptions {

    private LatLng m_position;
    private String m_title;
    private BitmapDescriptor m_icon;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public String getTitle() {
        return m_title;
    }

    public BitmapDescriptor getIcon() {
        return m_icon;
    }
}
