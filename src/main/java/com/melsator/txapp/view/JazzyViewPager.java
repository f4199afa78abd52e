/*
 * Applies the chosen effect to each page as it is swiped. Both constructors install one page
 * transformer that sends every page and position to transform. transform first resets the page and
 * then applies the case for the current effect. The effect is the only shared state. Changing it
 * resets the attached pages, so the new look shows even before they move.
 */
package com.melsator.txapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose pages move with one of several transition effects while they are swiped.
 * Each effect is a page transform of the page's position: -1 is one page to the left, 0 the
 * page shown, 1 one page to the right.
 */
public class JazzyViewPager extends ViewPager {

    /**
     * Standard has no case in transform, so its pages are only reset and move with the plain
     * paging slide.
     */
    public enum TransitionEffect {
        Standard,
        Tablet,
        CubeIn,
        CubeOut,
        FlipVertical,
        FlipHorizontal,
        Stack,
        ZoomIn,
        ZoomOut,
        RotateUp,
        RotateDown,
        Accordion
    }

    /**
     * Read on every transform call and never null, because setTransitionEffect maps null to
     * Standard.
     */
    private TransitionEffect m_effect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
        init();
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing true makes ViewPager draw pages from last to first, so a page to the left is
        // drawn over the page to its right; Stack relies on this to keep the next page underneath.
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transform(page, position);
            }
        });
    }

    public void setTransitionEffect(TransitionEffect effect) {
        m_effect = effect == null ? TransitionEffect.Standard : effect;
        // Pages keep their last transform until they move, so the new effect is applied now.
        for (int i = 0; i < getChildCount(); i++) {
            reset(getChildAt(i));
        }
        requestLayout();
    }

    /**
     * Returns every property any effect touches to its neutral value, pivot included, so one
     * effect never inherits the rotation, pivot or hiding left by another effect or an earlier
     * position.
     */
    private void reset(View page) {
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setAlpha(1);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setVisibility(View.VISIBLE);
    }

    private void transform(View page, float position) {
        reset(page);
        // A page one page away or further is off screen and is left only reset.
        if (position <= -1 || position >= 1) {
            return;
        }
        float w = page.getWidth();
        float h = page.getHeight();
        float abs = Math.abs(position);
        switch (m_effect) {
            case Tablet:
                // Position 0.5 gives a turn of -15 degrees about the vertical axis.
                page.setRotationY(-30 * position);
                break;
            case CubeIn:
                // Seen from inside the cube: the faces turn toward the viewer.
                page.setPivotX(position < 0 ? w : 0);
                // A page left of centre turns about its right edge and one right of centre about
                // its left edge, the edge the two pages share.
                page.setRotationY(-90 * position);
                break;
            case CubeOut:
                page.setPivotX(position < 0 ? w : 0);
                // Same pivots as CubeIn with the turn reversed.
                page.setRotationY(90 * position);
                break;
            case FlipVertical:
            case FlipHorizontal:
                // The page is held in place and turned over; its back half is hidden.
                page.setTranslationX(-position * w);
                if (m_effect == TransitionEffect.FlipVertical) {
                    page.setRotationX(180 * position);
                } else {
                    page.setRotationY(180 * position);
                }
                // At position 0.5 the turn is 90 degrees and the page is edge-on; past that it
                // would show its mirrored back, so it is hidden and the other page takes over.
                page.setVisibility(abs < 0.5f ? View.VISIBLE : View.INVISIBLE);
                break;
            case Stack:
                // The next page waits underneath while the shown one slides away.
                if (position > 0) {
                    // Cancelling the slide only for positive positions holds the incoming page
                    // still, while the outgoing page at a negative position slides off over it.
                    page.setTranslationX(-position * w);
                }
                break;
            case ZoomIn:
                // Position 0.25 gives scale 0.75.
                page.setScaleX(1 - abs);
                page.setScaleY(1 - abs);
                break;
            case ZoomOut:
                // Position 0.25 gives scale 1.25 and alpha 0.75.
                page.setScaleX(1 + abs);
                page.setScaleY(1 + abs);
                page.setAlpha(1 - abs);
                break;
            case RotateUp:
                // The turn is about the top edge, so the bottom swings sideways.
                page.setPivotY(0);
                page.setRotation(-15 * position);
                break;
            case RotateDown:
                page.setPivotY(h);
                page.setRotation(15 * position);
                break;
            case Accordion:
                // Held in place and squeezed against the side it leaves by.
                page.setTranslationX(-position * w);
                // Position -0.4 gives pivot 0 and scale 0.6, so the page stays pinned at its left
                // edge at 60% width.
                page.setPivotX(position < 0 ? 0 : w);
                page.setScaleX(1 - abs);
                break;
            default:
                break;
        }
    }
}
