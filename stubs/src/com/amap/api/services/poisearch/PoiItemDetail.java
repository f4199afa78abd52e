// Part of the stand-in for the outside AMap search SDK: the detail-search result type named by
// OnPoiSearchListener. The stand-in runs no detail searches, so it carries nothing.
package com.amap.api.services.poisearch;

/**
 * Result of a POI detail search (never produced here).
 */
public class PoiItemDetail {
}
