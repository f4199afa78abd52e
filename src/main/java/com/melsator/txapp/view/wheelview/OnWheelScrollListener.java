/*
 * WheelView sends these in turn: each start is followed by one finish before the next start.
 */
package com.melsator.txapp.view.wheelview;

/**
 * Told when the user starts turning a wheel and when the wheel has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
