/*
 * onTouchEvent tracks one gesture at a time. Raw y deltas between events either grow the header at
 * the top of the list or add up in m_footerPull at its end. The release then chooses between
 * refreshing, closing and loading more. The header opens and closes through its layout height.
 * m_refreshing holds it open and blocks pulls until stopRefresh.
 */
package com.melsator.txapp.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling down while the first row is shown opens a
 * header; releasing it past its full height calls IXListViewListener.onRefresh, and the header
 * stays open until stopRefresh. When load-more is enabled, a footer at the end of the list calls
 * onLoadMore when it is tapped or when the list is pulled up past it.
 * The header and footer are not selectable, so item clicks only report adapter rows.
 */
public class MsgListView extends ListView {

    /** The pull distance is divided by this, so the header follows the finger at a slower pace. */
    private static final float PULL_RATIO = 1.8f;
    /**
     * Full header height, also the footer's height and the upward pull needed for load-more: 50 dp
     * is 100 px at density 2.
     */
    private static final int HEADER_HEIGHT_DP = 50;

    private IXListViewListener m_listener;

    private LinearLayout m_header;
    private TextView m_tvHeader;
    private int m_headerHeight;
    /**
     * True from startRefresh to stopRefresh; while it is set, pulls do not move the header and its
     * text is left alone.
     */
    private boolean m_refreshing = false;

    private TextView m_footer;
    private boolean m_pullLoadEnable = true;
    /**
     * Upward pull, in header pixels, added up while the list end is shown during the current
     * gesture.
     */
    private int m_footerPull = 0;

    /**
     * -1 means no position of the current gesture is known yet.
     */
    private float m_lastY = -1;

    public MsgListView(Context context) {
        super(context);
        init(context);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        m_headerHeight = (int) (HEADER_HEIGHT_DP * density);

        // The header's own height is what is pulled open: 0 when closed.
        m_header = new LinearLayout(context);
        m_header.setGravity(Gravity.CENTER);
        m_tvHeader = new TextView(context);
        m_tvHeader.setTextColor(Color.GRAY);
        m_tvHeader.setGravity(Gravity.CENTER);
        m_header.addView(m_tvHeader, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, m_headerHeight));
        m_header.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(m_header, null, false);

        m_footer = new TextView(context);
        m_footer.setGravity(Gravity.CENTER);
        m_footer.setTextColor(Color.GRAY);
        m_footer.setText("查看更多");
        m_footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, m_headerHeight));
        // A tap asks for more at once; startLoadMore still checks that load-more is enabled.
        m_footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(m_footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        m_listener = listener;
    }

    /**
     * Shows or hides the load-more footer; while it is hidden, onLoadMore is never called.
     */
    public void setPullLoadEnable(boolean enable) {
        m_pullLoadEnable = enable;
        // A list row keeps its place when it is only made GONE, so the footer's height closes it.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) m_footer.getLayoutParams();
        lp.height = enable ? m_headerHeight : 0;
        m_footer.setLayoutParams(lp);
        m_footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends a refresh and closes the header.
     */
    public void stopRefresh() {
        m_refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        // An upward pull that goes below zero leaves the header closed at 0.
        if (height < 0) {
            height = 0;
        }
        if (!m_refreshing) {
            // The prompt switches between two texts at full height, the point from which a release
            // refreshes.
            m_tvHeader.setText(height >= m_headerHeight ? "松开刷新" : "下拉刷新");
        }
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) m_header.getLayoutParams();
        lp.height = height;
        m_header.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return m_header.getLayoutParams().height;
    }

    private void startRefresh() {
        m_refreshing = true;
        m_tvHeader.setText("正在加载...");
        // Set to exactly full height so the header stays open while the listener loads.
        setHeaderHeight(m_headerHeight);
        if (m_listener != null) {
            m_listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (m_pullLoadEnable && m_listener != null) {
            m_listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the down event never reached this method, the first event seen starts tracking with a
        // delta of 0.
        if (m_lastY == -1) {
            m_lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_lastY = ev.getRawY();
                m_footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - m_lastY;
                m_lastY = ev.getRawY();
                // This applies only while the header row is the first visible row. A downward move
                // opens the header. Once it is open, moves either way resize it, so pulling back
                // up closes it before the list scrolls.
                if (!m_refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // At the top: the pull opens the header instead of scrolling the list.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    // A 90 px drag adds 90 / 1.8 = 50 px. setSelection(0) keeps the list at its
                    // top while the header grows, and returning true keeps ListView from scrolling
                    // by the same drag.
                    setSelection(0);
                    return true;
                }
                // getCount includes the header and footer, so the last position is the footer's;
                // only upward moves while it is shown count.
                if (m_pullLoadEnable && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    m_footerPull += (int) (-deltaY / PULL_RATIO);
                }
                break;
            default:
                // Up or cancel: a header pulled past its full height refreshes, any other closes.
                m_lastY = -1;
                if (!m_refreshing && getHeaderHeight() > 0) {
                    // Without a listener there is nothing to call, so even a full pull closes the
                    // header.
                    if (getHeaderHeight() >= m_headerHeight && m_listener != null) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // With a 100 px footer, this takes 180 px of upward drag at the end of the list.
                if (m_footerPull >= m_headerHeight) {
                    startLoadMore();
                }
                m_footerPull = 0;
                break;
        }
        // Every event except a header pull still reaches ListView for scrolling, clicks and
        // flings.
        return super.onTouchEvent(ev);
    }

    /**
     * Receives the list's pull-to-refresh and load-more requests.
     */
    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }
}
