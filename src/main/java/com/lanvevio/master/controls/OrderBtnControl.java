package com.lanvevio.master.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Menu button of the Mine page: its label (android:text) under its icon (android:drawableTop).
 */
public class OrderBtnControl extends AppCompatTextView {

    /**
     * Adds no behaviour of its own; the label and icon come only from the XML attributes.
     */
    public OrderBtnControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
