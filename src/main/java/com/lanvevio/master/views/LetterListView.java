/*
 * Draws a vertical index strip of section labels and reports which label the finger is over.
 * dispatchTouchEvent divides the view's height into equal rows, maps the touch y to a row index
 * and tells the listener whenever that index changes, updating selectedIndex and showBackground.
 * onDraw then fills the highlight background while touched and draws each label centred in its
 * row.
 */
package com.lanvevio.master.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvevio.master.R;

public class LetterListView extends View {
    public OnTouchingLetterChangedListener listener;

    // 索引：定位、热门及字母
    public static String[] sectionLetters = {
            "定位", "热门",
            "A", "B", "C", "D", "E", "F", "G", "H", "J",
            "K", "L", "M", "N", "P", "Q", "R", "S", "T",
            "W", "X", "Y", "Z"};
    /**
     * Row index last reported to the listener; -1 means none, and it is reset on release.
     */
    public int selectedIndex = -1;
    public Paint paint = new Paint();
    public boolean showBackground = false;
    public Context context;

    public LetterListView(Context context) {
        super(context);
        init(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;

        // Label colour and size come from app resources and are shared by every row.
        paint.setColor(getResources().getColor(R.color.select_city));
        paint.setTextSize(getResources().getDimension(R.dimen.common_text_size));
        paint.setAntiAlias(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int lastSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // The y position is scaled to a row index. With a height of 480 and 24 labels, y=100 gives
        // (int)(100/480*24)=5, which is "D".
        final int selectedIndex = (int) (y / getHeight() * sectionLetters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                showBackground = true;
                // Moving within the same row sends nothing, and an index outside the array is
                // ignored. The selection is only recorded when a listener is set.
                if (lastSelectedIndex != selectedIndex) {
                    if (listener != null && selectedIndex >= 0 && selectedIndex < sectionLetters.length) {
                        listener.onTouchingLetterChanged(sectionLetters[selectedIndex]);
                        this.selectedIndex = selectedIndex;
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (lastSelectedIndex != selectedIndex) {
                    if (listener != null && selectedIndex >= 0 && selectedIndex < sectionLetters.length) {
                        listener.onTouchingLetterChanged(sectionLetters[selectedIndex]);
                        this.selectedIndex = selectedIndex;
                        invalidate();
                    }
                }
                break;
            }
            // Release hides the background and clears the selection, so the next press reports its
            // row even if it is the same as before.
            case MotionEvent.ACTION_UP: {
                showBackground = false;
                this.selectedIndex = -1;
                invalidate();
                break;
            }
        }
        // Every event is consumed, so the whole gesture stays with this view.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showBackground) {
            canvas.drawColor(getResources().getColor(R.color.message_bkg));
        }

        final int height = getHeight();
        final int width = getWidth();
        // Integer division, so 480/24 gives rows 20 px tall; any remainder is left unused at the
        // bottom.
        final int singleHeight = height / sectionLetters.length;

        for (int i = 0; i < sectionLetters.length; i++) {
            float xPos = width / 2 - paint.measureText(sectionLetters[i]) / 2;
            // The baseline sits at the bottom of each row: row 2 draws at y=60 when rows are 20 px
            // tall.
            canvas.drawText(sectionLetters[i], xPos, singleHeight * i + singleHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
