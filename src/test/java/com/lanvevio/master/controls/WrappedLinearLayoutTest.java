/*
 * Checks that WrappedLinearLayout starts a new row when a child doesn't fit the width.
 */
package com.lanvevio.master.controls;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrappedLinearLayoutTest {

    @Test
    public void childThatDoesNotFitStartsANewRow() {
        WrappedLinearLayout layout = new WrappedLinearLayout(RuntimeEnvironment.getApplication(), null);
        View[] children = new View[3];
        for (int i = 0; i < 3; i++) {
            children[i] = new View(layout.getContext());
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 40);
            // Each child is 100×40 with a right margin of 20 and a bottom margin of 10, so it
            // takes 120×50.
            lp.setMargins(0, 0, 20, 10);
            children[i].setLayoutParams(lp);
            layout.addView(children[i]);
        }
        // At a width of 300 two children take 240, and a third would need 360, so it wraps to a
        // second row.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 300, layout.getMeasuredHeight());

        // Two rows of 50 each give a height of 100.
        assertEquals(100, layout.getMeasuredHeight());
        assertEquals(120, children[1].getLeft());
        assertEquals(0, children[1].getTop());
        assertEquals(0, children[2].getLeft());
        // The second row starts at 40 + 10 = 50.
        assertEquals(50, children[2].getTop());
    }
}
