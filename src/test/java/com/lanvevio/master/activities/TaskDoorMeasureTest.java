/*
 * Drives the door measurement form reached from t1004's goods rows. Row 0 (d3001) opens an empty
 * form and row 1 (d3002) opens one filled from door s4001. Tests fill the form's public fields,
 * choose the area through a three-level dialog, and check either the prompts shown or the door
 * saved under the goods line on the stub server. backToDetail brings the detail to the front
 * between forms so its rows can be tapped again.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.models.account.CityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** J25 door measurement: TaskDetailSizeEditActivity from a goods row of a merchant task (t1004). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskDoorMeasureTest extends TaskDetailJobBase {

    /** Goods line of t1004 on the server (d3001 waits for measuring, d3002 has door s4001). */
    private static JSONObject line(String id) {
        // Scans t1004's goods list on each call, so it sees the latest save. It returns null when
        // no line has that id.
        for (Object o : TestSupport.serverRecord("tasks", "id", "t1004").getJSONArray("taskGoodsList")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    private static View goodsRow(TaskWaitCompleteDetailActivity detail, int index) {
        RecyclerView rows = detail.findViewById(R.id.listTaskGoods);
        // t1004 has two goods lines, and waiting for both rows keeps indexes 0 and 1 valid.
        TestSupport.await("goods rows", () -> rows.getChildCount() == 2);
        return rows.getChildAt(index);
    }

    private TaskDetailSizeEditActivity openSize(TaskWaitCompleteDetailActivity detail, int index) {
        goodsRow(detail, index).findViewById(R.id.layoutSize).performClick();
        return follow(detail, TaskDetailSizeEditActivity.class);
    }

    /** Taps the area of this code in the area dialog's list, once listed. */
    private static void pick(TaskDetailSizeEditActivity size, String code) {
        // A one-slot array lets the lambda record the matching row, because locals captured by a
        // lambda must be effectively final.
        View[] found = new View[1];
        TestSupport.await("area " + code, () -> {
            for (int i = 0; i < size.areaList.getChildCount(); i++) {
                View row = size.areaList.getChildAt(i);
                // Each row's tag is the CityModel it shows. A later match overwrites an earlier
                // one.
                if (code.equals(((CityModel) row.getTag()).getCode())) found[0] = row;
            }
            return found[0] != null;
        });
        // Clicking a level's row lists the next level, so callers pick the province, city and
        // region codes in turn.
        found[0].performClick();
    }

    private static EditText value(TaskDetailSizeEditActivity size, int row) {
        return size.parameterContainer.getChildAt(row).findViewById(R.id.editValue);
    }

    @Test
    public void measureANewDoorOpening() {
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        TaskDetailSizeEditActivity size = openSize(detail, 0);
        Intent intent = size.getIntent();
        // A new door is opened with id "0" and the goods line's id as orderDetailId.
        assertEquals("0", intent.getStringExtra("id"));
        assertEquals("d3001", intent.getStringExtra("orderDetailId"));
        size.holeNameEdit.setText("次卧门洞");
        size.areaLayout.performClick();
        pick(size, "110000");
        pick(size, "110100");
        pick(size, "110105");
        // Picking the third level closes the area dialog and fills the province, city and region
        // views.
        assertFalse(size.areaDialog.isShowing());
        assertEquals("北京市北京市朝阳区", "" + size.provinceView.getText() + size.cityView.getText() + size.regionView.getText());
        size.detailAddrEdit.setText("建国路88号3单元502");
        String[] values = {"240", "900", "2100", "60", "80"};
        // Five parameter rows are filled in order, so row 2 gets 2100, which is checked on the
        // server below.
        for (int i = 0; i < values.length; i++) value(size, i).setText(values[i]);
        size.saveButton.performClick();
        // Saving asks for confirmation first, and the form finishes only after the alert is
        // confirmed.
        assertEquals("确认提交洞口测量信息吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        TestSupport.confirmSweetAlert();
        TestSupport.await("saved", size::isFinishing);

        JSONObject door = line("d3001").getJSONObject("door");
        assertEquals("次卧门洞", door.getString("title"));
        assertEquals("朝阳区", door.getJSONObject("address").getString("region"));
        assertEquals(2100, door.getJSONArray("parameter").getJSONObject(2).getIntValue("value"));
        // Saving also sets the goods line's status ident to G2.
        assertEquals("G2", line("d3001").getJSONObject("status").getString("ident"));
        backToDetail();
        TextView sizeName = goodsRow(detail, 0).findViewById(R.id.tvSizeName);
        TestSupport.await("detail reloaded", () -> "次卧门洞".equals(sizeName.getText().toString()));
    }

    @Test
    public void blankFieldsAndAZeroMeasurement() {
        screen.goOnDuty();
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        TaskDetailSizeEditActivity size = openSize(detail, 0);
        // Messages shown before this point are counted, so only the ones produced here are
        // compared.
        int shown = TestSupport.messages().size();
        size.saveButton.performClick();
        size.holeNameEdit.setText("次卧门洞");
        // The fully blank save reports only the missing name. This save, now with a name, reports
        // the missing area.
        size.saveButton.performClick();

        backToDetail();
        TaskDetailSizeEditActivity measured = openSize(detail, 1);
        TestSupport.await("door s4001", () -> "主卧门洞".equals(measured.holeNameEdit.getText().toString()));
        assertEquals("朝阳区", measured.regionView.getText().toString());
        measured.detailAddrEdit.setText("");
        measured.saveButton.performClick();
        // Three saves give three prompts, each naming the first missing field in name, area,
        // address order.
        TestSupport.await("messages", () -> TestSupport.messages().size() == shown + 3);
        assertEquals("[请输入洞口名称, 请选择洞口所在地区, 请输入详细地址]", TestSupport.messages().subList(shown, shown + 3).toString());

        measured.detailAddrEdit.setText("建国路88号3单元502");
        value(measured, 1).setText("0");
        measured.saveButton.performClick();
        // A zero value brings up a warning instead of saving, so the server still has 900 in row
        // 1.
        assertEquals("存在尺寸为0的测量项，确定继续提交吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals(900, line("d3002").getJSONObject("door").getJSONArray("parameter").getJSONObject(1).getIntValue("value"));
    }

    @Test
    public void aClearedMeasurementAndAnEmptyAreaReply() {
        screen.goOnDuty();
        TaskDetailSizeEditActivity measured = openSize(openDetail("t1004"), 1);
        TestSupport.await("door s4001", () -> "主卧门洞".equals(measured.holeNameEdit.getText().toString()));
        // A cleared value is treated like zero and brings up the same warning.
        value(measured, 2).setText("");
        measured.saveButton.performClick();
        assertEquals("存在尺寸为0的测量项，确定继续提交吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        ShadowDialog.getLatestDialog().dismiss();

        // With one empty city-list reply queued, the area is tapped twice so that a later request
        // can list 110000 for picking.
        StubServer.answerEmptyOnce("/api/account/citylist");
        measured.areaLayout.performClick();
        measured.areaLayout.performClick();
        pick(measured, "110000");
    }

    @Test
    public void measuringNeedsDuty() {
        TaskWaitCompleteDetailActivity detail = openDetail("t1004");
        goodsRow(detail, 0).findViewById(R.id.layoutSize).performClick();
        TestSupport.await("message", () -> TestSupport.messages().contains("请先开启工作状态"));
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Off duty the tap only prompts: no form starts and d3001 still has no door.
        assertNull(line("d3001").getJSONObject("door"));
    }
}
