// Part of the stand-in for the outside AMap 2D map SDK: the fragment a layout places the map with;
// its view is a MapView of its AMap.
package com.amap.api.maps2d;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Map fragment; getMap() works as soon as the fragment exists.
 */
public class SupportMapFragment extends Fragment {

    private final AMap m_map = new AMap();

    public AMap getMap() {
        return m_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(getActivity(), m_map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_map.attach(null);
    }
}
