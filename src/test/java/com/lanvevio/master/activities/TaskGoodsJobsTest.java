/*
 * Opens t1004's first goods row into the goods detail and checks what the screen loads from the
 * stub server. The checks cover the header fields, spec list, web contents page, and the pictures
 * and the viewer a picture opens. Other tests cover the picture auto-play thread across a restart
 * and a destroy, an empty goods reply, and a goods id the server no longer has.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.config.AppConfig;
import server.StubServer;

/** J24 goods of a merchant task: TaskGoodsDetailActivity from the detail's goods row, then the picture viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskGoodsJobsTest extends TaskDetailJobBase {

    @Test
    public void goodsDetailWithSpecsContentsAndPictures() throws Exception {
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        RecyclerView goodsRows = detail.findViewById(R.id.listTaskGoods);
        TestSupport.await("goods rows", () -> goodsRows.getChildCount() == 2);
        // The goods layout inside the row, not the row itself, starts the goods detail.
        goodsRows.getChildAt(0).findViewById(R.id.layoutGoods).performClick();
        TaskGoodsDetailActivity goods = follow(detail, TaskGoodsDetailActivity.class);
        TextView title = goods.titleText;
        TestSupport.await("goods", () -> "实木复合门".equals(title.getText().toString()));
        assertEquals("1800.00", goods.priceText.getText().toString());
        assertEquals("安家木门厂", goods.factoryNameText.getText().toString());
        assertEquals("北京市大兴区", goods.factoryAddrText.getText().toString());
        assertEquals(2, goods.standardList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, goods.noEvaluateText.getVisibility());

        String page = shadowOf(goods.webView).getLastLoadedUrl();
        // The contents page is a URL under AppConfig.baseUrl for goods gd1, and fetching it must
        // return the goods text.
        assertEquals(AppConfig.baseUrl + "/GoodsContents?id=gd1", page);
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("E0级环保板材"));
        }

        assertEquals(1, goods.imgAdapter.getCount());
        goods.imgAdapter.images.get(0).performClick();
        GeneralViewPictureActivity viewer = follow(goods, GeneralViewPictureActivity.class);
        // The viewer gets the tapped picture's id as curId. The 0 is only the default used if the
        // extra were missing.
        assertEquals(9101, viewer.getIntent().getLongExtra("curId", 0));
        assertEquals(1, ((ViewFlipper) viewer.findViewById(R.id.view)).getChildCount());
    }

    private TaskGoodsDetailActivity openGoods() {
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        RecyclerView goodsRows = detail.findViewById(R.id.listTaskGoods);
        TestSupport.await("goods rows", () -> goodsRows.getChildCount() == 2);
        goodsRows.getChildAt(0).findViewById(R.id.layoutGoods).performClick();
        return follow(detail, TaskGoodsDetailActivity.class);
    }

    @Test
    public void autoPlayStopsOnRestartAndClose() throws InterruptedException {
        TaskGoodsDetailActivity goods = openGoods();
        TestSupport.await("pictures", () -> goods.autoPlayThread != null);
        Thread first = goods.autoPlayThread;
        // Restarting replaces the auto-play thread, and the old thread must end within the
        // 2-second join.
        goods.restartAutoPlay();
        first.join(2000);
        assertFalse(first.isAlive());
        Thread second = goods.autoPlayThread;
        // The goods screen's controller is taken off started so that closeAll does not close it
        // again. Destroying the screen must stop the second thread.
        started.remove(started.size() - 1).pause().stop().destroy();
        second.join(2000);
        assertFalse(second.isAlive());
    }

    @Test
    public void emptyGoodsReply() {
        StubServer.answerEmptyOnce("/api/goods/getinfo");
        TaskGoodsDetailActivity goods = openGoods();
        // Once replies are awaited and the main looper is drained, the empty reply leaves the
        // title blank.
        TestSupport.awaitReplies();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", goods.titleText.getText().toString());
    }

    @Test
    public void unknownGoodsIsReported() {
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        // Changing gd1's id after the detail has loaded keeps the goods row but makes the goods
        // lookup miss.
        StubServer.edit("goods", "gd1", g -> g.put("id", "gd-gone"));
        RecyclerView goodsRows = detail.findViewById(R.id.listTaskGoods);
        TestSupport.await("goods rows", () -> goodsRows.getChildCount() == 2);
        goodsRows.getChildAt(0).findViewById(R.id.layoutGoods).performClick();
        TaskGoodsDetailActivity goods = follow(detail, TaskGoodsDetailActivity.class);
        TestSupport.await("message", () -> TestSupport.messages().contains("商品不存在"));
        // With no goods found, the contents page is never loaded.
        assertNull(shadowOf(goods.webView).getLastLoadedUrl());
    }
}
