// Part of the stand-in for the outside AMap navigation SDK: a computed drive route, of which the
// app reads the length.
package com.amap.api.navi.model;

/**
 * A drive route.
 */
public class AMapNaviPath {

    private final int m_allLength;

    public AMapNaviPath(int allLength) {
        m_allLength = allLength;
    }

    /** Route length in metres. */
    public int getAllLength() {
        return m_allLength;
    }
}
