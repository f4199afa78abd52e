package com.melsator.txapp.swipeback;

/**
 * Activity base interface, all activity should implement
 * 
 */
public interface SwipeBackActivityBase {
	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();

	public abstract void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity.
	 */
	public abstract void scrollToFinishActivity();

}
