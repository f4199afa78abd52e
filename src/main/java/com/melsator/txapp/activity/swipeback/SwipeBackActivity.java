/*
 * Base activity that wraps its content in a SwipeBackLayout. onCreate builds the layout,
 * onPostCreate moves the window content into it, and the other methods pass the enable flag and
 * the programmatic close on to it. Subclasses call super.onCreate before setContentView, as any
 * activity does.
 */
package com.melsator.txapp.activity.swipeback;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that closes when its content is swiped away from the left edge of the screen.
 */
public class SwipeBackActivity extends Activity implements SwipeBackActivityBase {

    private SwipeBackLayout m_swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here so that getSwipeBackLayout and setSwipeBackEnable already work in a subclass's
        // onCreate, before the layout is attached.
        m_swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass has set its content in onCreate; it is moved into the swipe layout here.
        m_swipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return m_swipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        m_swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        m_swipeBackLayout.scrollToFinishActivity();
    }
}
