// Part of the stand-in for the outside AMap navigation SDK: the vehicle position while navigating, a type named by AMapNaviListener.
// The stand-in only computes routes and never navigates, so it carries nothing.
package com.amap.api.navi.model;

/**
 * Navigation callback payload (never produced here).
 */
public class AMapNaviLocation {
}
