/*
 * Checks DisplayUtil's rectangle helpers: a rectangle of a given size centred on a point, and a
 * card frame centred in a screen.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilTest {

    @Test
    public void centeredRectIsCentredOnThePoint() {
        // The rectangle extends half of 40x20 each way: 100-20=80 to 120, and 50-10=40 to 60.
        assertEquals(new Rect(80, 40, 120, 60), DisplayUtil.centeredRect(new Point(100, 50), 40, 20));
    }

    @Test
    public void cardFrameSpansTheShortSideShareAndIsCentred() {
        // 0.8 of the short side (1000) wide, 0.63084 of that high.
        assertEquals(new Rect(600, 248, 1400, 753), DisplayUtil.scaledRect(new Point(2000, 1000), 0.63084F, true));
        // The two calls pass different flags, yet both frames are 800 wide. Centring gives
        // (2000-800)/2=600 across, and a 504.7-high frame starts about 747.7 down, asserted as
        // 748.
        assertEquals(new Rect(100, 748, 900, 1253), DisplayUtil.scaledRect(new Point(1000, 2000), 0.63084F, false));
    }
}
