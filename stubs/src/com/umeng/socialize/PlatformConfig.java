// Part of the stand-in for the outside Umeng share SDK: the platforms' app keys. The stand-in
// reaches no platform, so it needs no keys.
package com.umeng.socialize;

/**
 * App id and secret per platform.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
