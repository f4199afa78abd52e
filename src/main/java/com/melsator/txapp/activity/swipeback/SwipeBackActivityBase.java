package com.melsator.txapp.activity.swipeback;

/**
 * Activities that expose a SwipeBackLayout whose content can be scrolled out to finish them.
 */
public interface SwipeBackActivityBase {
	public SwipeBackLayout getSwipeBackLayout();

	public void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity
	 */
	public void scrollToFinishActivity();
}
