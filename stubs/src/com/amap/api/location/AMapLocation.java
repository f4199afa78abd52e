// Part of the stand-in for the outside AMap location SDK: a position from Android's LocationManager,
// described by the nearest entry of the stand-in's place list (Places): POI, province, city,
// district and address. Beyond PLACE_RADIUS of every entry the descriptive fields stay empty.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.Places;

/**
 * A located position with its place description and error state.
 */
public class AMapLocation extends Location {

    /** A place further away than this (metres) does not describe the position. */
    private static final double PLACE_RADIUS = 50000;

    private final AMapLocException m_exception;
    private String m_poiId = "";
    private String m_poiName = "";
    private String m_province = "";
    private String m_city = "";
    private String m_district = "";
    private String m_address = "";

    /** A good fix, described by the nearest place. */
    AMapLocation(Location fix) {
        super(fix);
        m_exception = new AMapLocException(0, "success");
        Places.Place place = Places.nearest(fix.getLatitude(), fix.getLongitude());
        if (place != null && Places.distance(fix.getLatitude(), fix.getLongitude(),
                place.latitude, place.longitude) <= PLACE_RADIUS) {
            m_poiId = place.id;
            m_poiName = place.name;
            m_province = place.province;
            m_city = place.city;
            m_district = place.district;
            m_address = place.district + place.address;
        }
    }

    /** A failed fix. */
    AMapLocation(String provider, AMapLocException error) {
        super(provider);
        m_exception = error;
    }

    public AMapLocException getAMapException() {
        return m_exception;
    }

    public String getPoiId() {
        return m_poiId;
    }

    public String getPoiName() {
        return m_poiName;
    }

    public String getProvince() {
        return m_province;
    }

    public String getCity() {
        return m_city;
    }

    public String getDistrict() {
        return m_district;
    }

    /** District and street address. */
    public String getAddress() {
        return m_address;
    }
}
