/*
 * Draws a red rounded badge with white centred text and shows the count only when it is positive.
 * setUnread is the single place that updates the text and the visibility together.
 */
package com.lanvevio.master.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Red badge with the unread count; hidden while the count is 0.
 */
public class NewsUnreadBtnControl extends AppCompatTextView {
    private int unread;

    public NewsUnreadBtnControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        // A radius far beyond half the height gives fully round ends at any size.
        badge.setCornerRadius(100 * density);
        setBackground(badge);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setUnread(0);
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
        setText(String.valueOf(unread));
        // A count of 0 or less hides the badge as GONE, so it takes no space; the constructor's
        // setUnread(0) starts it that way.
        setVisibility(unread > 0 ? VISIBLE : GONE);
    }
}
