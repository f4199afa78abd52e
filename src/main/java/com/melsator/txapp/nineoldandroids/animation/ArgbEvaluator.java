/*
 * Blends two packed ARGB colour ints by interpolating each 8-bit channel linearly.
 */
package com.melsator.txapp.nineoldandroids.animation;

public class ArgbEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be non-null Integers. Anything else fails on the cast or unboxing.
        int startInt = ((Integer) startValue).intValue();
        int startA = (startInt >> 24) & 255;
        int startR = (startInt >> 16) & 255;
        int startG = (startInt >> 8) & 255;
        int startB = startInt & 255;
        int endInt = ((Integer) endValue).intValue();
        int endA = (endInt >> 24) & 255;
        int endR = (endInt >> 16) & 255;
        int endG = (endInt >> 8) & 255;
        int endB = endInt & 255;
        // Each channel is truncated toward zero, so alpha from 0 to 255 at fraction 0.5 gives 127.
        return Integer.valueOf(((int) ((endA - startA) * fraction) + startA) << 24
                | ((int) ((endR - startR) * fraction) + startR) << 16
                | ((int) ((endG - startG) * fraction) + startG) << 8
                | ((int) ((endB - startB) * fraction) + startB));
    }
}
