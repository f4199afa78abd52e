// Part of the stand-in for the outside AMap 2D map SDK (no map tiles here): the map's state - its
// markers and camera - shown by MapView, and the "map loaded" event, told once the view is laid out.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers and camera of one map.
 */
public class AMap {

    /** Told when the map has been laid out on screen. */
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    CameraUpdate camera;
    private OnMapLoadedListener m_loadedListener;
    private boolean m_loaded;
    private MapView m_view;

    AMap() {
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        m_loadedListener = listener;
    }

    /**
     * Returns nothing here, unlike the AMap SDK, where addMarker returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        redraw();
    }

    /** Removes all markers. */
    public void clear() {
        markers.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        redraw();
    }

    void attach(MapView view) {
        m_view = view;
    }

    void loaded() {
        if (m_loaded) return;
        m_loaded = true;
        if (m_loadedListener != null) m_loadedListener.onMapLoaded();
    }

    private void redraw() {
        if (m_view != null) m_view.invalidate();
    }
}
