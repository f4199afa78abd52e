/*
 * Draws the letters in equal cells down the bar's padded height and maps touches back onto the
 * same cells. m_choose links the two: touch handling sets it and invalidates, and drawing
 * highlights that index. The dialog TextView and the listener are both optional and are set after
 * construction.
 */
package com.melsator.txapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside a sorted list, with "#" for names that do not start with a letter.
 * Touching or sliding over a letter reports it to the listener once each time it changes, and
 * shows it large in the dialog TextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * Both drawing and touch mapping divide the height by this length, so adding an entry changes
     * both in step.
     */
    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#" };

    private OnTouchingLetterChangedListener m_listener;
    private TextView m_tvDialog;
    /** Index of the letter under the finger, -1 while the bar is not touched. */
    private int m_choose = -1;
    /**
     * Shared by all letters; onDraw sets its colour and typeface again for each letter.
     */
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the text follows the user's font size setting.
        m_paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView tvDialog) {
        m_tvDialog = tvDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cellHeight = height / (float) LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = m_paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == m_choose;
            m_paint.setColor(chosen ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
            m_paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // until the glyph's middle sits on the cell's middle.
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], x, y, m_paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice lets the next touch report even the letter it last left on.
                m_choose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (m_tvDialog != null) {
                    m_tvDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // The bar is shaded while it is touched.
                setBackgroundColor(0x22000000);
                // A letter is reported only when the index changes and lies within the letters.
                // Sliding inside one cell calls the listener once, and a drag past either end is
                // ignored.
                if (index != m_choose && index >= 0 && index < LETTERS.length) {
                    m_choose = index;
                    if (m_listener != null) {
                        m_listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (m_tvDialog != null) {
                        m_tvDialog.setText(LETTERS[index]);
                        m_tvDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Always true, so the bar keeps receiving the gesture after the down.
        return true;
    }

    /**
     * Told the letter under the finger each time it changes.
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
