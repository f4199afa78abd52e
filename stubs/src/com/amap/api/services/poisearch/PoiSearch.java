// Part of the stand-in for the outside AMap search SDK (no map service here): keyword POI search
// over the stand-in's small place list (Places). Hits in the query's city come first; the page
// asked for is delivered on the main thread to OnPoiSearchListener with result code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches places whose name, district or address contains the keyword, or whose city does.
 */
public class PoiSearch {

    /** Result code of a search that ran. */
    private static final int CODE_OK = 0;

    /** Receives the search results. */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    /**
     * A keyword search in a city, and the page to return. The places carry no category, so the
     * category argument does not narrow the search.
     */
    public static class Query {
        private final String m_keyword;
        private final String m_city;
        private int m_pageSize = 20;
        private int m_pageNum;

        public Query(String keyword, String category, String city) {
            m_keyword = keyword;
            m_city = city;
        }

        public void setPageSize(int pageSize) {
            m_pageSize = pageSize;
        }

        /** First page is 0. */
        public void setPageNum(int pageNum) {
            m_pageNum = pageNum;
        }
    }

    private final Query m_query;
    private OnPoiSearchListener m_listener;

    public PoiSearch(Context context, Query query) {
        m_query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        m_listener = listener;
    }

    public void searchPOIAsyn() {
        // The search runs at once on the calling thread and only the callback is posted to the
        // main thread, unlike the SDK, which sends the query to its online service away from the
        // calling thread.
        final PoiResult result = new PoiResult(m_query, search(m_query));
        final OnPoiSearchListener listener = m_listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(result, CODE_OK);
            }
        });
    }

    private static List<PoiItem> search(Query query) {
        String keyword = query.m_keyword == null ? "" : query.m_keyword.trim().toLowerCase();
        String city = cityKey(query.m_city);
        List<PoiItem> inCity = new ArrayList<PoiItem>();
        List<PoiItem> elsewhere = new ArrayList<PoiItem>();
        if (keyword.length() == 0) return inCity;
        for (Places.Place place : Places.ALL) {
            String text = (place.name + " " + place.district + place.address + " " + place.city).toLowerCase();
            if (!text.contains(keyword)) continue;
            if (city.length() > 0 && cityKey(place.city).equals(city)) {
                inCity.add(new PoiItem(place));
            } else {
                elsewhere.add(new PoiItem(place));
            }
        }
        inCity.addAll(elsewhere);

        int from = Math.max(0, query.m_pageNum) * Math.max(1, query.m_pageSize);
        int to = Math.min(inCity.size(), from + Math.max(1, query.m_pageSize));
        if (from >= inCity.size()) return new ArrayList<PoiItem>();
        return new ArrayList<PoiItem>(inCity.subList(from, to));
    }

    /** "青岛市" and "青岛" name the same city. */
    private static String cityKey(String city) {
        if (city == null) return "";
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
