// Part of the stand-in for the outside AMap 2D map SDK: a camera move, to show a box with a margin.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

/**
 * Shows the bounds with padding pixels around them.
 */
public class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
