// Part of the stand-in for the outside AMap search SDK: one POI search hit, taken from the
// stand-in's place list (Places).
package com.amap.api.services.core;

/**
 * A found place: id, title, address snippet, city, province and position.
 */
public class PoiItem {

    private final Places.Place m_place;

    public PoiItem(Places.Place place) {
        m_place = place;
    }

    public String getPoiId() {
        return m_place.id;
    }

    public String getTitle() {
        return m_place.name;
    }

    /** The district and street address. */
    public String getSnippet() {
        return m_place.district + m_place.address;
    }

    public String getCityName() {
        return m_place.city;
    }

    public String getProvinceName() {
        return m_place.province;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(m_place.latitude, m_place.longitude);
    }
}
