/*
 * A FrameLayout that takes the activity's content view as its child and lets a ViewDragHelper drag
 * it. Touch events go through onInterceptTouchEvent and onTouchEvent to the helper, which calls
 * DragCallback. The callback keeps the offset in m_contentLeft and m_scrollPercent for onLayout
 * and drawChild. The m_settle runnable then slides the content frame by frame, and the activity
 * finishes once the content rests at the full width. attachToActivity has to run before any of
 * this acts on content.
 */
package com.melsator.txapp.activity.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content. A drag that starts at the left edge moves the content to the
 * right; released past a third of the width, or flung to the right, the content slides out and
 * the activity finishes, otherwise it slides back. The uncovered part is dimmed.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Fraction of the width past which a slow release finishes: with a 1080 px wide layout, the
     * content must be past 324 px.
     */
    private static final float FINISH_THRESHOLD = 0.3f;
    private static final int SCRIM_ALPHA = 0x99;

    private Activity m_activity;
    private View m_contentView;
    private ViewDragHelper m_dragHelper;
    private boolean m_enable = true;
    private int m_contentLeft;
    private float m_scrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        m_dragHelper = ViewDragHelper.create(this, new DragCallback());
        m_dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Moves the activity's window content into this layout and puts the layout in its place.
     */
    public void attachToActivity(Activity activity) {
        m_activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The content moves over the window, so it takes the window's background with it.
        if (background != 0 && decorChild.getBackground() == null) {
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        m_contentView = decorChild;
        // Index 0 puts this layout where the content was, below any other decor children.
        decor.addView(this, 0);
    }

    public void setEnableGesture(boolean enable) {
        m_enable = enable;
    }

    /**
     * Slides the content out to the right; the activity finishes when it is out.
     */
    public void scrollToFinishActivity() {
        if (m_contentView == null) {
            return;
        }
        // smoothSlideViewTo returns false when the content is already at the full width, so
        // nothing is animated and the activity finishes at once.
        if (m_dragHelper.smoothSlideViewTo(m_contentView, getWidth(), 0)) {
            ViewCompat.postOnAnimation(this, m_settle);
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (m_activity != null && !m_activity.isFinishing()) {
            m_activity.finish();
            m_activity.overridePendingTransition(0, 0);
        }
    }

    private final Runnable m_settle = new Runnable() {
        @Override
        public void run() {
            // Each frame advances the slide one step and posts itself again until the helper has
            // settled. The helper then goes idle, and onViewDragStateChanged decides whether to
            // finish.
            if (m_dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!m_enable) {
            return false;
        }
        return m_dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!m_enable) {
            return super.onTouchEvent(event);
        }
        m_dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A layout pass during a swipe keeps the content where the swipe has moved it.
        if (m_contentView != null) {
            m_contentView.layout(m_contentLeft, 0,
                    m_contentLeft + m_contentView.getMeasuredWidth(), m_contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (child == m_contentView && m_scrollPercent > 0
                && m_dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // At 40 % swiped, alpha is (int)(153 * 0.6) = 91, and at 100 % it is 0. Shifted into
            // the top byte, it gives black at that alpha.
            int alpha = (int) (SCRIM_ALPHA * (1 - m_scrollPercent));
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return ret;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return m_enable && child == m_contentView
                    && m_dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper capture the drag even when the touch lands on a
            // clickable child.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            m_contentLeft = left;
            // Width 1000 and left 250 give 0.25. A zero width, before the first layout, gives 0
            // instead of dividing by zero.
            m_scrollPercent = getWidth() == 0 ? 0 : Math.abs((float) left / getWidth());
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward speed finishes, as does a slow release past the threshold. With width
            // 1000, a release at 320 gives 0.32 > 0.3, so the target is 1000; a release at 200
            // returns to 0.
            int left = xvel > 0 || m_scrollPercent > FINISH_THRESHOLD ? getWidth() : 0;
            m_dragHelper.settleCapturedViewAt(left, 0);
            ViewCompat.postOnAnimation(SwipeBackLayout.this, m_settle);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The percent reaches 1 only when the content rests at the full width, so a slide back
            // to 0 ends here without finishing.
            if (state == ViewDragHelper.STATE_IDLE && m_scrollPercent >= 1) {
                finishActivity();
            }
        }
    }
}
