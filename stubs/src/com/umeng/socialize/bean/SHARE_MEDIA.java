// Part of the stand-in for the outside Umeng share SDK: the platforms the app shares to.
package com.umeng.socialize.bean;

/**
 * Share platforms.
 */
public enum SHARE_MEDIA {
    /**
     * Only five platforms exist here; the library's enum lists many more.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
