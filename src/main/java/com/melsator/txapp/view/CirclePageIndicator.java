/*
 * Registers itself as a page-change listener of the bound pager, keeps the current page in
 * m_currentPage and redraws when a page is selected. Measuring and drawing both size the row of
 * dots from the pager adapter's count. Pager events go on to m_listener only after the indicator
 * has updated itself, so that listener sees the new dot state.
 */
package com.melsator.txapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound ViewPager, with the current page's dot filled. The
 * pager's page events are forwarded to the listener set through setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager m_viewPager;
    /**
     * Receives the forwarded pager events; null is allowed and only skips forwarding.
     */
    private ViewPager.OnPageChangeListener m_listener;
    private int m_currentPage;

    private final Paint m_paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 3 dp times the screen density, for example 9 px at density 3.
     */
    private float m_radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_radius = 3 * context.getResources().getDisplayMetrics().density;
        m_paintPage.setStyle(Paint.Style.FILL);
        m_paintPage.setColor(Color.LTGRAY);
        m_paintFill.setStyle(Paint.Style.FILL);
        m_paintFill.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the indicator is not added as its
        // listener twice.
        if (m_viewPager == view) {
            return;
        }
        if (m_viewPager != null) {
            // Detaches from the previous pager so that its events stop moving this indicator.
            m_viewPager.removeOnPageChangeListener(this);
        }
        m_viewPager = view;
        // view must not be null here, since this call is made on it directly.
        m_viewPager.addOnPageChangeListener(this);
        m_currentPage = m_viewPager.getCurrentItem();
        // requestLayout because the page count, and with it the measured width, may change;
        // invalidate redraws the dots.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Without a pager only the dot moves; with one, a real page change also comes back through
        // onPageSelected, which sets the same value.
        if (m_viewPager != null) {
            m_viewPager.setCurrentItem(item);
        }
        m_currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        m_listener = listener;
    }

    /**
     * Call this after the adapter's count changes; the indicator does not watch the adapter
     * itself.
     */
    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (m_listener != null) {
            m_listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        m_currentPage = position;
        invalidate();
        if (m_listener != null) {
            m_listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (m_listener != null) {
            m_listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 0 when no pager or adapter is bound, which draws nothing and measures only the padding plus
     * one pixel.
     */
    private int getPageCount() {
        if (m_viewPager == null || m_viewPager.getAdapter() == null) {
            return 0;
        }
        return m_viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example 3 pages at radius 9 give (12 - 2) * 9 = 90 px plus padding; the +1 before
        // the int cast rounds the float size up by at most one pixel.
        int count = getPageCount();
        // Each dot is 2 radii wide with 2 radii between dots.
        int width = (int) (getPaddingLeft() + getPaddingRight()
                + (count > 0 ? (4 * count - 2) * m_radius : 0) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * m_radius + 1);
        // resolveSize follows EXACTLY and AT_MOST specs from the parent, so a size fixed in the
        // layout wins over the computed one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = (4 * count - 2) * m_radius;
        // Centres the row in the padded area, then moves to the first dot's centre: width 200, no
        // padding and a 90 px row give 55 + 9 = 64, and the dots sit at 64, 100 and 136.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + m_radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * 4 * m_radius, cy, m_radius,
                    i == m_currentPage ? m_paintFill : m_paintPage);
        }
    }
}
