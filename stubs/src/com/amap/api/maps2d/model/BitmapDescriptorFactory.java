// Part of the stand-in for the outside AMap 2D map SDK: makes marker icons.
package com.amap.api.maps2d.model;

/**
 * Factory of marker icons.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
