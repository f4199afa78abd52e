// Part of the stand-in for the outside AMap 2D map SDK (no map tiles here): a plain view that shows
// its AMap's markers on a blank background, placed in the camera's box (or the markers' own box).
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Draws each marker's icon with its bottom centre on the marker's position.
 */
public class MapView extends View {

    private final AMap m_map;

    MapView(Context context, AMap map) {
        super(context);
        m_map = map;
        m_map.attach(this);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                m_map.loaded();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_map.markers.isEmpty()) return;
        LatLngBounds box;
        int padding = 0;
        if (m_map.camera != null) {
            box = m_map.camera.bounds;
            padding = m_map.camera.padding;
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerOptions marker : m_map.markers) {
                if (marker.getPosition() != null) builder.include(marker.getPosition());
            }
            try {
                box = builder.build();
            } catch (IllegalStateException e) {
                return;
            }
        }
        // Keeps room for the icons above the northernmost marker.
        int margin = padding + Math.min(getWidth(), getHeight()) / 8;
        double latSpan = box.northeast.latitude - box.southwest.latitude;
        double lngSpan = box.northeast.longitude - box.southwest.longitude;
        for (MarkerOptions marker : m_map.markers) {
            LatLng pos = marker.getPosition();
            if (pos == null || marker.getIcon() == null) continue;
            float x = lngSpan == 0 ? getWidth() / 2f
                    : (float) (margin + (pos.longitude - box.southwest.longitude) / lngSpan * (getWidth() - 2 * margin));
            float y = latSpan == 0 ? getHeight() / 2f
                    : (float) (margin + (box.northeast.latitude - pos.latitude) / latSpan * (getHeight() - 2 * margin));
            Drawable icon = getResources().getDrawable(marker.getIcon().getResourceId(), null);
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : margin;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : margin;
            icon.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
            icon.draw(canvas);
        }
    }
}
