// Part of the stand-in for the outside AMap location SDK (no location service here): reports the
// newest position Android's LocationManager holds (getLastKnownLocation over its providers; under
// Robolectric set through ShadowLocationManager) to the AMapLocationListener on the main thread,
// once, or every minTime ms while the request lasts.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

/**
 * Location requests per listener. A minTime of 0 or less asks for one report; a positive minTime
 * repeats the reading at that interval and reports a new fix that moved at least minDistance
 * metres. When Android holds no position the first report carries an error code.
 */
public class LocationManagerProxy {

    private static final int ERROR_NO_POSITION = 1;

    private final LocationManager m_locationManager;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Request> m_requests = new HashMap<AMapLocationListener, Request>();

    private LocationManagerProxy(Context context) {
        m_locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        Request request = new Request(provider, minTime, minDistance, listener);
        m_requests.put(listener, request);
        m_handler.post(request);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request request = m_requests.remove(listener);
        if (request != null) m_handler.removeCallbacks(request);
    }

    /** The newest fix of all providers, or null. */
    private Location newestFix() {
        Location newest = null;
        if (m_locationManager == null) return null;
        for (String name : m_locationManager.getAllProviders()) {
            Location fix;
            try {
                fix = m_locationManager.getLastKnownLocation(name);
            } catch (SecurityException e) {
                fix = null;
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) newest = fix;
        }
        return newest;
    }

    private class Request implements Runnable {
        private final String m_provider;
        private final long m_minTime;
        private final float m_minDistance;
        private final AMapLocationListener m_listener;
        private Location m_lastReported;
        private boolean m_reported;

        Request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
            m_provider = provider;
            m_minTime = minTime;
            m_minDistance = minDistance;
            m_listener = listener;
        }

        @Override
        public void run() {
            Location fix = newestFix();
            if (fix == null) {
                if (!m_reported) {
                    m_reported = true;
                    m_listener.onLocationChanged(new AMapLocation(m_provider,
                            new AMapLocException(ERROR_NO_POSITION, "no position available")));
                }
            } else if (m_lastReported == null
                    || (fix.getTime() != m_lastReported.getTime() && fix.distanceTo(m_lastReported) >= m_minDistance)) {
                m_reported = true;
                m_lastReported = fix;
                m_listener.onLocationChanged(new AMapLocation(fix));
            }
            // The listener may have removed or replaced this request while being told.
            if (m_requests.get(m_listener) != this) return;
            if (m_minTime > 0) {
                m_handler.postDelayed(this, m_minTime);
            } else {
                m_requests.remove(m_listener);
            }
        }
    }
}
