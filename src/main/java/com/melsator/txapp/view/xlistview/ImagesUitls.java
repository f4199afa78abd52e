/*
 * Reads an image through the ContentResolver, so both content and file uris work.
 */
package com.melsator.txapp.view.xlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers.
 */
public class ImagesUitls {

    /**
     * Decodes the image behind a content or file uri. Returns null when it cannot be read or
     * decoded.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // BitmapFactory gives null for data it cannot decode, which is passed on.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including after a successful decode.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
