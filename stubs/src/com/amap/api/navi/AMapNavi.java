// Part of the stand-in for the outside AMap navigation SDK (no routing service here): works out a
// drive route's length from its start and end points as the great-circle distance times a road
// factor, and reports it to the AMapNaviListener on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Drive route calculation. The route runs from the first start point through the way points to
 * the last end point; its length is the sum of the legs' great-circle distances times ROAD_FACTOR.
 */
public class AMapNavi {

    /** Route strategy: the default drive route. */
    public static final int DrivingDefault = 0;

    /** Roads are longer than the straight line between their ends. */
    private static final double ROAD_FACTOR = 1.3;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private AMapNaviListener m_listener;
    private AMapNaviPath m_naviPath;

    private AMapNavi() {
    }

    public static AMapNavi getInstance(Context context) {
        // Each call makes a new instance, unlike the AMap SDK, whose getInstance hands out one
        // shared instance, so a listener set on one instance here is never told of routes
        // calculated by another.
        return new AMapNavi();
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        m_listener = listener;
    }

    /**
     * Starts the calculation; false when the points do not make a route (missing or out of range),
     * otherwise the result arrives through onCalculateRouteSuccess.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) return false;
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) points.addAll(wayPoints);
        points.add(to.get(to.size() - 1));
        double metres = 0;
        for (int i = 0; i < points.size(); i++) {
            NaviLatLng p = points.get(i);
            if (p == null || Math.abs(p.getLatitude()) > 90 || Math.abs(p.getLongitude()) > 180) return false;
            if (i > 0) {
                NaviLatLng prev = points.get(i - 1);
                metres += Places.distance(prev.getLatitude(), prev.getLongitude(), p.getLatitude(), p.getLongitude());
            }
        }
        final AMapNaviPath path = new AMapNaviPath((int) Math.round(metres * ROAD_FACTOR));
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_naviPath = path;
                if (m_listener != null) m_listener.onCalculateRouteSuccess();
            }
        });
        return true;
    }

    /** The last calculated route, or null before one is done. */
    public AMapNaviPath getNaviPath() {
        return m_naviPath;
    }
}
