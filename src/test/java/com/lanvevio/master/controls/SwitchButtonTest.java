/*
 * Checks that tapping SwitchButton flips its checked state each time.
 */
package com.lanvevio.master.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void clickFlipsTheSwitch() {
        // The view is built with an AppCompat Light theme around the application context and no
        // attributes.
        SwitchButton switchButton = new SwitchButton(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light), null);
        // It starts checked, so two taps should give false and then true again.
        switchButton.setChecked(true);
        switchButton.performClick();
        assertFalse(switchButton.getChecked());
        switchButton.performClick();
        assertTrue(switchButton.getChecked());
    }
}
