/*
 * Lets a RecyclerView nested in a parent that also scrolls keep the drags it can still handle and
 * pass the rest to the parent. At the start of each touch sequence it stops the parent from
 * intercepting. On each move it compares horizontal and vertical travel since the down event and
 * keeps blocking only while it can still scroll in the stronger direction. Up or cancel releases
 * the parent.
 */
package com.lanvevio.master.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewInViewPager extends RecyclerView {
    public int downX;
    public int downY;

    public RecyclerViewInViewPager(@NonNull Context context) {
        super(context);
    }

    public RecyclerViewInViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewInViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The handling applies only when the parent is a LinearLayout; otherwise touches are
        // dispatched normally.
        if(layoutParams == null || !(layoutParams instanceof LinearLayout.LayoutParams) ){
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下的坐标
                downX = Math.round(ev.getX());
                // 分别获取x，y坐标
                downY = Math.round(ev.getY());
                // 先让父view不要拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: // 滑动
                int tmpX = Math.round(ev.getX());
                int tmpY = Math.round(ev.getY());
                // Distances are measured from the down point, not from the previous move.
                int gapX = Math.abs(tmpX - downX);
                int gapY = Math.abs(tmpY - downY);
                if (gapX > gapY) { //横向滑动
                    // A finger moving from x=200 to x=150 gives direction 50, which asks whether
                    // the list can scroll toward its end. Once it cannot, interception is allowed,
                    // so the parent can take the drag.
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(downX - tmpX));
                } else { // 竖向滑动
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(downY - tmpY));

                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Gives interception control back to the parent for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
