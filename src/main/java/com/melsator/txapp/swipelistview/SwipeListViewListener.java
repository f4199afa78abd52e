/*
 * Callbacks for a swipeable list: per-position open, close, move and click events, list changes,
 * batch dismissal, and an int-returning per-row swipe-mode query.
 */
package com.melsator.txapp.swipelistview;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	int onChangeSwipeMode(int position);
}
