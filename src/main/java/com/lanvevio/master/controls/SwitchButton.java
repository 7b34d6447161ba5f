package com.lanvevio.master.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch; a click flips it before the click listener runs.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the same value as isChecked, under a getter-style name.
     */
    public boolean getChecked() {
        return isChecked();
    }
}
