/*
 * Tests the published-services list from the Mine tab and its add and edit form. Setup opens the
 * list and waits for its one seeded row. openAdd follows the add row into the form, and
 * pickCategory opens the category sheet once the categories have loaded. The tests save a new
 * service and check that prices and deposits are stored in hundredths, edit and then delete the
 * seeded ws1 service, walk the form's checks in order, and confirm that empty server replies leave
 * the data unchanged. Form results reach the list only through handBack.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** J45 published services: list, add, edit, delete, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PublishServiceTest extends MineJobBase {
    /**
     * Opened fresh before each test; it starts with one row, the seeded ws1 service.
     */
    private MineMajorPublishServiceListActivity list;

    @Before
    public void openList() {
        openMine();
        list = open(main, mine.publishButton, MineMajorPublishServiceListActivity.class);
        awaitRows(list.serviceList, 1);
    }

    private MineMajorPublishServiceDetailActivity openAdd() {
        return open(list, list.addLayout, MineMajorPublishServiceDetailActivity.class);
    }

    /** Opens the category sheet (loading the categories) and picks the one at this place. */
    private void pickCategory(MineMajorPublishServiceDetailActivity d, int index) {
        d.classifyLayout.performClick();
        // The sheet's labels can only be picked once the categories have loaded, so the wait polls
        // d.categories.
        TestSupport.await("categories", () -> d.categories != null);
        ViewGroup labels = ShadowDialog.getLatestDialog().findViewById(R.id.layoutLabel);
        labels.getChildAt(index).performClick();
    }

    @Test
    public void addedServiceIsPublishedAndListed() {
        MineMajorPublishServiceDetailActivity add = openAdd();
        pickCategory(add, 1);
        // Category index 1 is 维修, and picking it fills in a deposit of 30.00.
        assertEquals("维修", add.classifyText.getText().toString());
        assertEquals("30.00", add.depositEdit.getText().toString());
        type(add, R.id.editServiceName, "空调维修");
        type(add, R.id.editServiceDesc, "挂机、柜机清洗维修");
        type(add, R.id.editServicePrice, "88.5");
        add.saveButton.performClick();
        TestSupport.await("saved", add::isFinishing);

        JSONObject s = TestSupport.serverRecord("services", "name", "空调维修");
        // Money is stored in hundredths: 88.5 becomes 8850 and the 30.00 deposit becomes 3000.
        assertEquals(8850, s.getLongValue("price"));
        assertEquals(3000, s.getLongValue("deposit"));
        assertEquals("WX", s.getJSONObject("category").getString("sysCode"));
        // The list reloads only after the form's result is handed back, and it then shows two
        // rows.
        handBack(list, request, add);
        awaitRows(list.serviceList, 2);
    }

    @Test
    public void serviceIsEditedThenDeleted() {
        MineMajorPublishServiceDetailActivity edit = open(list, list.serviceList.getChildAt(0), MineMajorPublishServiceDetailActivity.class);
        assertEquals("木门安装", edit.nameEdit.getText().toString());
        edit.saveButton.performClick(); // nothing changed: nothing is sent, so no reply closes the screen
        // Waits about one second, long enough for a reply if one had been sent, then checks that
        // the form is still open.
        long later = System.currentTimeMillis() + 1000;
        TestSupport.await("a second", () -> System.currentTimeMillis() > later);
        assertFalse(edit.isFinishing());
        type(edit, R.id.editServicePrice, "250");
        edit.saveButton.performClick();
        TestSupport.await("saved", edit::isFinishing);
        // The new price of 250 is stored as 25000.
        assertEquals(25000, TestSupport.serverRecord("services", "id", "ws1").getLongValue("price"));
        // The adapter's current list object is kept, so the reload can be detected by a new
        // object.
        Object shown = list.adapter.services;
        handBack(list, request, edit);
        TestSupport.await("list reloaded", () -> list.adapter.services != shown);
        // The long press opens a menu whose item 0 deletes; the list then shows its empty text and
        // the server record goes away.
        list.serviceList.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        awaitRows(list.serviceList, 0);
        assertTrue(list.noneText.isShown());
        TestSupport.await("deleted on the server", () -> TestSupport.serverRecord("services", "id", "ws1") == null);
    }

    @Test
    public void formChecksCategoryNameDescriptionPriceAndZeroDeposit() {
        MineMajorPublishServiceDetailActivity add = openAdd();
        // Checks run in the order category, name, description, price, and each shows its alert
        // before the next field is filled.
        add.saveButton.performClick();
        assertEquals(app.getString(R.string.please_service_classify), alert());
        pickCategory(add, 2); // 测量: no deposit
        add.saveButton.performClick();
        assertEquals(app.getString(R.string.please_service_name), alert());
        type(add, R.id.editServiceName, "上门测量");
        add.saveButton.performClick();
        assertEquals(app.getString(R.string.please_service_desc), alert());
        type(add, R.id.editServiceDesc, "测量门窗尺寸");
        // A price of 0 is refused with an alert, and nothing is stored.
        type(add, R.id.editServicePrice, "0");
        add.saveButton.performClick();
        assertEquals(app.getString(R.string.no_service_price), alert());
        assertNull(TestSupport.serverRecord("services", "name", "上门测量"));

        type(add, R.id.editServicePrice, "30");
        add.saveButton.performClick();
        // Because this category has no deposit, a valid price brings up a confirm dialog;
        // confirming it saves with deposit 0.
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_service_deposit), confirm.getContentText());
        TestSupport.confirmSweetAlert();
        TestSupport.await("saved", add::isFinishing);
        assertEquals(0, TestSupport.serverRecord("services", "name", "上门测量").getLongValue("deposit"));
    }

    @Test
    public void emptyRepliesChangeNothing() {
        // One empty reply to the list request must leave a second list screen open.
        StubServer.answerEmptyOnce("/api/master/wslist");
        MineMajorPublishServiceListActivity again = open(main, mine.publishButton, MineMajorPublishServiceListActivity.class);
        TestSupport.awaitReplies();
        assertFalse(again.isFinishing());
        MineMajorPublishServiceDetailActivity edit = open(list, list.serviceList.getChildAt(0), MineMajorPublishServiceDetailActivity.class);
        type(edit, R.id.editServicePrice, "250");
        // One empty reply to publishing still closes the form, but the server's price stays
        // unchanged.
        StubServer.answerEmptyOnce("/api/master/publishWS");
        edit.saveButton.performClick();
        TestSupport.await("closed", edit::isFinishing);
        assertNotEquals(25000, TestSupport.serverRecord("services", "id", "ws1").getLongValue("price"));
    }
}
