/*
 * Keeps the wheel's position as currentItem plus scrollingOffset. Drags go straight to doScroll
 * through the gesture detector. Flings, taps and snaps run a Scroller that animationStep polls
 * every FRAME_MS and feeds to doScroll as pixel deltas. When a fling ends, justify starts a short
 * snap to the nearest item, and when a snap ends, finishScrolling tells the listeners. justifying
 * marks a running snap; isScrollingPerformed pairs each start notice with one finish.
 */
package com.melsator.txapp.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.melsator.txapp.view.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. The adapter's items are drawn one above the other and the item in the
 * middle band is the current item. The user turns the wheel by dragging or flinging it, or taps
 * an item above or below the band to turn it there; the wheel then comes to rest on the nearest
 * item. Scrolling listeners are told when a turn starts and when the wheel is at rest again, at
 * which point getCurrentItem() returns the picked item.
 */
public class WheelView extends View {

    /**
     * Delay between animation steps, about 60 per second.
     */
    private static final int FRAME_MS = 16;
    private static final int JUSTIFY_MS = 200;
    private static final float TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 10;

    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;

    /** Pixels the items are drawn below their rest place; 0 when the wheel is at rest. */
    private int scrollingOffset = 0;
    /**
     * True between the start and finish notices, so further drags or flings within one turn do not
     * notify again.
     */
    private boolean isScrollingPerformed = false;
    /**
     * True while the Scroller runs a snap or tap turn rather than a fling; animationStep reads it
     * to choose between finishing and snapping when the animation ends.
     */
    private boolean justifying = false;
    /**
     * Scroller position at the previous step. Every animation starts at 0, so this is reset to 0
     * before each start and the difference gives each step's delta.
     */
    private int lastScrollY;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private GestureDetector gestureDetector;
    private Scroller scroller;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private int itemHeight;
    private int padding;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
        padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        // Rows are twice the text size: 18 sp at scaledDensity 2 is 36 px text in 72 px rows, so
        // five visible items need 360 px.
        itemHeight = (int) (textSize * 2);

        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        linePaint.setColor(Color.LTGRAY);
        // Integer division: padding 20 px gives a 2 px line, and anything under 20 gives 1.
        linePaint.setStrokeWidth(Math.max(1, padding / 10));

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        viewAdapter = adapter;
        // The old animation and offset belong to the previous items; currentItem is then clamped
        // to the new last item, or to 0 when there are none.
        stopAnimation();
        scrollingOffset = 0;
        if (currentItem >= getItemsCount()) {
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Puts the wheel at rest on the item at once. An index outside the items is wrapped on a
     * cyclic wheel and brought to the nearest end otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // Stays in 0..count-1 for negatives too: -1 with 12 items gives ((-1 % 12) + 12) % 12
            // = 11.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        stopAnimation();
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a turn in progress; the wheel is held where it is.
            stopAnimation();
            justifying = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the old y minus the new y, so negating it turns a downward drag into a
            // positive delta that moves the items down.
            doScroll(Math.round(-distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            justifying = false;
            lastScrollY = 0;
            // The fling starts at 0 with bounds of half the int range each way, so the Scroller
            // never stops at a bound; doScroll ends it at a non-cyclic end instead.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            postDelayed(animationStep, FRAME_MS);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on an item above or below the middle band turns the wheel to that item.
            int items = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
            // With 72 px rows, a tap 150 px below centre gives round(2.08) = 2, aiming at
            // currentItem + 2; a tap within half a row of centre gives 0 and is not handled.
            if (items == 0) {
                return false;
            }
            int target = currentItem + items;
            if (!isCyclic && (target < 0 || target >= getItemsCount())) {
                return false;
            }
            startScrolling();
            justifying = true;
            lastScrollY = 0;
            // The current offset is also taken back so the turn ends at rest: two rows up is -144
            // px, and with offset 10 it is -154.
            scroller.startScroll(0, 0, 0, -items * itemHeight - scrollingOffset, JUSTIFY_MS);
            postDelayed(animationStep, FRAME_MS);
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // The wheel keeps vertical drags from a scrolling parent.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // The detector does not handle a drag released without a fling or tap, so the wheel is
        // snapped here; a fling or tap has already started its own animation.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items down by delta pixels (up when negative), changing the current item each
     * time a whole item height has passed the middle band.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Java division truncates toward zero. With 72 px rows, 160 gives shift 2 and offset 16,
        // and -160 gives shift -2 and offset -16. Moving items down shows earlier items, hence
        // currentItem - shift.
        int shift = scrollingOffset / itemHeight;
        int pos = currentItem - shift;
        int offset = scrollingOffset - shift * itemHeight;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0 || (pos == 0 && offset > 0)) {
            pos = 0;
            offset = 0;
            scroller.forceFinished(true);
        } else if (pos > count - 1 || (pos == count - 1 && offset < 0)) {
            pos = count - 1;
            offset = 0;
            scroller.forceFinished(true);
        }
        currentItem = pos;
        scrollingOffset = offset;
        invalidate();
    }

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the Scroller to the current time, and only the change
            // since the previous step is applied.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_MS);
                return;
            }
            // A finished snap ends the turn. A finished fling leaves the wheel between items, so
            // justify snaps it, or ends the turn at once when the offset is already 0.
            if (justifying) {
                justifying = false;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    /**
     * Turns the wheel to the nearest item, or ends the turn if it is already at rest.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        int distance = -scrollingOffset;
        // Within half a row the wheel goes back, and past it the wheel goes on. With 72 px rows,
        // offset 20 gives -20, 50 gives 22 and -50 gives -22; each ends at offset 0 in doScroll.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            distance = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_MS);
        postDelayed(animationStep, FRAME_MS);
    }

    private void stopAnimation() {
        // Called before the position is reset, so no queued step moves the wheel afterwards.
        scroller.forceFinished(true);
        removeCallbacks(animationStep);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        // The width fits the widest item in the bold centre paint, since any item can reach the
        // middle band.
        for (int i = 0; i < getItemsCount(); i++) {
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) {
                textWidth = Math.max(textWidth, centerPaint.measureText(text.toString()));
            }
        }
        int width = (int) textWidth + 2 * padding + getPaddingLeft() + getPaddingRight();
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        float textMiddle = (fm.ascent + fm.descent) / 2;
        // One extra item is drawn on each side, so items half scrolled in at the edges show; five
        // visible items draw k from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + k * itemHeight + scrollingOffset;
            // Distance is counted in rows from the centre line; under half a row the item is in
            // the band and gets the bold centre paint.
            float distance = Math.abs(y - centerY) / itemHeight;
            Paint paint = distance < 0.5f ? centerPaint : itemPaint;
            // Alpha drops 50 per row, for example 155 at two rows, and never goes under 60.
            if (paint == itemPaint) {
                // Items fade toward the ends of the wheel.
                itemPaint.setAlpha(Math.max(60, 255 - (int) (distance * 50)));
            }
            canvas.drawText(text.toString(), centerX, y - textMiddle, paint);
        }
        // These lines bound the middle band, one row high, around the vertical centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
