// Part of the stand-in for the outside Umeng share SDK: the share board entry handed to
// ShareBoardlistener; the app reads nothing from it, so it carries nothing.
package com.umeng.socialize.shareboard;

/**
 * A share board entry.
 */
public class SnsPlatform {
}
