/*
 * Shows one task's details and lets a logged-in, on-service user grab it after a confirmation
 * dialog. On create it wires the views, builds handler and, if logged in, asks TaskRequest for the
 * detail. handler then gets a TASK_DETAIL message, which is parsed with fastjson into a
 * TaskDetailModel and drawn by showTask, and later a TASK_BTN_GRAB message for the grab reply. A
 * successful grab hides the button and tells the task fragment and the open list fragments to
 * refresh. Pending messages are dropped on destroy.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.HandlerManager.MsgWhat;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.task.TaskDetailModel;
import com.lanvevio.master.views.ImageViewEx;

import api.AccountManager;
import api.TaskRequest;
import app.config.ApiUrls;
import ui.MessageAlert;

/**
 * 待抢任务详情：按 "id" 加载任务，抢单按钮确认后抢单。
 */
public class TaskWaitGrabDetailActivity extends MyAppCompatActivity {

    private ImageViewEx taskIcon;
    private TextView titleText, statusText, addrText, appointmentText, earnText, idText, createTimeText, descText, noteText;
    private Button grabButton;

    private String taskId;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_wait_grab_detail);

        ImageButton backButton = findViewById(R.id.btnBack);
        taskIcon = findViewById(R.id.ivTaskIcon);
        titleText = findViewById(R.id.tvTitle);
        statusText = findViewById(R.id.tvTaskStatus);
        addrText = findViewById(R.id.tvAddr);
        appointmentText = findViewById(R.id.tvUserAppointment);
        earnText = findViewById(R.id.tvEarnMoney);
        idText = findViewById(R.id.tvOrderId);
        createTimeText = findViewById(R.id.tvOrderCreateTime);
        descText = findViewById(R.id.tvOrderDesc);
        noteText = findViewById(R.id.tvNote);
        grabButton = findViewById(R.id.btnGrab);

        // Read once here and used by both the detail request and the grab request.
        taskId = getIntent().getStringExtra("id");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        grabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: no account shows please_login, an account not on service
                // shows please_working, and only after both pass does the dialog appear.
                if (AccountManager.accountModel == null) {
                    MessageAlert.showResourceMessage(TaskWaitGrabDetailActivity.this, R.string.please_login, 800);
                    return;
                }
                if (!AccountManager.accountModel.isOnService()) {
                    MessageAlert.showResourceMessage(TaskWaitGrabDetailActivity.this, R.string.please_working, 800);
                    return;
                }
                SweetAlertDialog dialog = new SweetAlertDialog(TaskWaitGrabDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setContentText("是否抢此单？");
                dialog.setCancelText(getString(R.string.cancel));
                // The grab request is sent only from the dialog's confirm button; cancel just
                // closes the dialog.
                dialog.setConfirmButton(R.string.grab_order, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        TaskRequest request = new TaskRequest(TaskWaitGrabDetailActivity.this);
                        // handler is read when the dialog is confirmed, after it has been assigned
                        // below.
                        request.setHandler(handler);
                        request.grabTask(taskId);
                    }
                });
                dialog.show();
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Cast before the kind is checked, so every kind that reaches this handler must
                // carry a Result or null in obj.
                Result result = (Result) msg.obj;
                if (msg.what == HandlerManager.getMsgWhatCode(MsgWhat.TASK_DETAIL)) {
                    // A missing result and any status other than 1 give the same fixed error text.
                    if (result == null || result.getStatus() != 1) {
                        MessageAlert.showMessageFor(TaskWaitGrabDetailActivity.this, "获取任务单详情错误", 2000);
                    } else {
                        showTask(JSON.parseObject(result.getData(), TaskDetailModel.class));
                    }
                } else if (msg.what == HandlerManager.getMsgWhatCode(MsgWhat.TASK_BTN_GRAB)) {
                    // A null grab reply is ignored; otherwise the server message is shown whether
                    // or not the grab worked.
                    if (result == null) return;
                    if (result.getStatus() == 1) {
                        // Hiding the button stops a second grab of the same task from this screen.
                        grabButton.setVisibility(View.GONE);
                        int refresh = HandlerManager.getMsgWhatCode(MsgWhat.REFRESH);
                        // Checked for null before use; the list fragments are checked by their
                        // viewCreated flags instead.
                        if (TaskFragment.getHandlerInstance() != null) {
                            TaskFragment.getHandlerInstance().sendEmptyMessage(refresh);
                        }
                        if (LookforWaitCompleteFragment.viewCreated) {
                            LookforWaitCompleteFragment.getListHandler().sendEmptyMessage(refresh);
                        }
                        if (LookforWaitWorkerOrderCompleteFragment.viewCreated) {
                            LookforWaitWorkerOrderCompleteFragment.getListHandler().sendEmptyMessage(refresh);
                        }
                    }
                    MessageAlert.showMessageFor(TaskWaitGrabDetailActivity.this, result.getMessage(), 2000);
                }
            }
        };

        // Runs after handler is built so the reply has a handler to reach; without a login nothing
        // is requested and the fields keep their layout text.
        if (AccountManager.accountModel != null) {
            TaskRequest request = new TaskRequest(this);
            request.setHandler(handler);
            request.getTaskDetail(taskId);
        }
    }

    private void showTask(TaskDetailModel task) {
        // A null task leaves every view unchanged.
        if (task == null) return;
        // The icon URL is built from a base, the task's icon path and a suffix, with a drawable
        // passed as the default.
        taskIcon.loadImage(ApiUrls.buildFullUrl("anjia", task.getIcon(), "!poster"), "poster", R.drawable.ic_task_list_service_repair_1_512px);
        titleText.setText(task.getName());
        // A null status or address leaves that field as it was.
        if (task.getStatus() != null) {
            statusText.setText(task.getStatus().getName());
        }
        if (task.getAddress() != null) {
            // The four address parts are joined without separators.
            addrText.setText(task.getAddress().getProvince() + task.getAddress().getCity() + task.getAddress().getRegion() + task.getAddress().getDetailAddress());
        }
        if (task.getAppointment() != null) {
            // Start and end are joined around 至, then every T in that text becomes two spaces, so
            // "…T09:00" shows as "…  09:00"; without an appointment a fixed string resource is
            // shown.
            appointmentText.setText((task.getAppointment().getStart() + "  至  " + task.getAppointment().getEnd()).replace("T", "  "));
        } else {
            appointmentText.setText(R.string.user_accept_other_appointment);
        }
        // The payable amount is divided by 100 and printed with two decimals: 12345 becomes 123.45
        // and 5 becomes 0.05.
        earnText.setText(String.format("%.2f", task.getPayable() / 100f));
        idText.setText(task.getId());
        createTimeText.setText(task.getCreateTime());
        descText.setText(task.getDesc());
        noteText.setText(task.getNote());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued for handler once the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
