// Part of the stand-in for the outside Umeng share SDK: the image attached to a share, from a
// bitmap or an image URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Share image.
 */
public class UMImage {

    private final Bitmap m_bitmap;
    private final String m_url;

    public UMImage(Context context, Bitmap bitmap) {
        m_bitmap = bitmap;
        m_url = null;
    }

    public UMImage(Context context, String url) {
        m_bitmap = null;
        m_url = url;
    }

    @Override
    public String toString() {
        return m_url != null ? m_url : "bitmap " + (m_bitmap == null ? "none" : m_bitmap.getWidth() + "x" + m_bitmap.getHeight());
    }
}
