/*
 * applyBlur picks a target size, draws a centre crop of the source into a bitmap at 1/SCALE of
 * that size, runs PASSES rounds of a horizontal and a vertical box blur over its pixel array and
 * wraps the result in a drawable. boxBlur keeps running sums and alternates between two buffers,
 * so each round ends with the result back in pixels.
 */
package com.melsator.txapp.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Builds a blurred background picture for a view. Only reads sizes, so it may run off the UI
 * thread; the caller sets the returned drawable as the background.
 */
public class BlurPicture {

    /** The picture is blurred at 1/SCALE of the view's size and stretched back when drawn. */
    private static final int SCALE = 8;
    /**
     * Each pass averages 2 * 3 + 1 = 7 pixels, and three passes in a row approximate a Gaussian
     * blur.
     */
    private static final int RADIUS = 3;
    private static final int PASSES = 3;

    /**
     * Crops the bitmap to the shape of the layout (the window's width when the layout is not
     * laid out yet), shrinks it and blurs it with repeated box blurs.
     */
    public static Drawable applyBlur(Resources res, Window window, Bitmap bitmap, LinearLayout layout) {
        int width = layout.getWidth();
        int height = layout.getHeight();
        if (width <= 0 && window != null) {
            width = window.getDecorView().getWidth();
        }
        if (width <= 0) {
            width = res.getDisplayMetrics().widthPixels;
        }
        if (height <= 0) {
            // A layout with no height takes the bitmap's aspect ratio: width 1080 with a 400x300
            // bitmap gives 1080 * 300 / 400 = 810. Math.max keeps a zero-width bitmap from
            // dividing by zero.
            height = width * bitmap.getHeight() / Math.max(1, bitmap.getWidth());
        }
        // For example 1080x810 shrinks to 135x101, since 810 / 8 truncates to 101; Math.max keeps
        // at least one pixel on each side.
        int w = Math.max(1, width / SCALE);
        int h = Math.max(1, height / SCALE);

        // Centre crop of the source to the target's aspect ratio.
        Rect src;
        // Compares aspect ratios by cross-multiplying in long, with no fractions and no int
        // overflow. For an 800x300 source and a 135x101 target, 80800 > 40500, so cropW = 300 *
        // 135 / 101 = 400 and left = 200.
        if ((long) bitmap.getWidth() * h > (long) bitmap.getHeight() * w) {
            int cropW = bitmap.getHeight() * w / h;
            int left = (bitmap.getWidth() - cropW) / 2;
            src = new Rect(left, 0, left + cropW, bitmap.getHeight());
        } else {
            int cropH = bitmap.getWidth() * h / w;
            int top = (bitmap.getHeight() - cropH) / 2;
            src = new Rect(0, top, bitmap.getWidth(), top + cropH);
        }
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        // FILTER_BITMAP_FLAG filters the downscale bilinearly instead of picking the nearest
        // pixels, which already smooths the image before the blur.
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The horizontal pass writes into tmp and the vertical pass writes back into pixels, so
        // pixels holds the result after every round.
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, tmp, w, h, RADIUS, true);
            boxBlur(tmp, pixels, w, h, RADIUS, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return new BitmapDrawable(res, small);
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from in to out: each pixel becomes the
     * mean of the 2*radius+1 pixels around it, edge pixels repeated past the border.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        // lines, length and step let one loop walk the rows (step 1) or the columns (step w) of
        // the row-major array.
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window around index 0; clamping repeats the first
            // pixel for indexes below 0.
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel; alpha is read with >>> so that an
                // opaque colour's sign bit does not make it negative.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // Slides the window by one, dropping the pixel at i - radius and adding the one at
                // i + radius + 1, so each output takes the same work whatever the radius.
                int pOut = in[start + clamp(i - radius, length) * step];
                int pIn = in[start + clamp(i + radius + 1, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        // Clamping gives the edge pixels extra weight instead of reading outside the line.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
