// Part of the stand-in for the outside AMap 2D map SDK: the smallest latitude/longitude box around
// some positions, built with LatLngBounds.Builder.
package com.amap.api.maps2d.model;

/**
 * A box given by its south-west and north-east corners.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Grows a box over the included positions. */
    public static class Builder {
        private double m_south = Double.NaN;
        private double m_north = Double.NaN;
        private double m_west = Double.NaN;
        private double m_east = Double.NaN;

        public Builder include(LatLng point) {
            if (Double.isNaN(m_south)) {
                m_south = m_north = point.latitude;
                m_west = m_east = point.longitude;
            } else {
                m_south = Math.min(m_south, point.latitude);
                m_north = Math.max(m_north, point.latitude);
                m_west = Math.min(m_west, point.longitude);
                m_east = Math.max(m_east, point.longitude);
            }
            return this;
        }

        /** Throws IllegalStateException when no position was included. */
        public LatLngBounds build() {
            if (Double.isNaN(m_south)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
        }
    }
}
