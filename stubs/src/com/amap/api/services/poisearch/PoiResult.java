// Part of the stand-in for the outside AMap search SDK: one page of POI search hits together with
// the query that asked for them.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * A page of hits for a query.
 */
public class PoiResult {

    private final PoiSearch.Query m_query;
    private final List<PoiItem> m_pois;

    PoiResult(PoiSearch.Query query, List<PoiItem> pois) {
        m_query = query;
        m_pois = pois;
    }

    /** The very Query object the search was started with. */
    public PoiSearch.Query getQuery() {
        return m_query;
    }

    public List<PoiItem> getPois() {
        return m_pois;
    }
}
