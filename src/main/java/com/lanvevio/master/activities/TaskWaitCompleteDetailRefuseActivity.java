/*
 * Submits a refusal of one task with a typed reason and reacts to the reply. The confirm click
 * checks the login, locks the button and sends takeOrder through TaskRequest. The reply arrives at
 * handler as a TASK_BTN_TAKING_ORDER message, which unlocks the button and shows the server
 * message; on status 1 it also refreshes the open list fragments, flags the detail screen and
 * closes. handler is shared by the click listener and the request, and it is cleared on destroy.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.HandlerManager.MsgWhat;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.models.Result;

import api.AccountManager;
import api.TaskRequest;
import app.config.FlagStore;
import ui.MessageAlert;

/**
 * 拒绝任务单：填写拒绝原因后提交（taked=false），成功后刷新列表和详情并关闭。
 */
public class TaskWaitCompleteDetailRefuseActivity extends MyAppCompatActivity {

    private EditText reasonEdit;
    private Button confirmButton;
    private String taskId;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_wait_complete_detail_refuse);

        ImageButton backButton = findViewById(R.id.btnBack);
        reasonEdit = findViewById(R.id.editReason);
        confirmButton = findViewById(R.id.btnConfirm);
        // Task id from the opening intent; it is null if the extra is absent, and it is sent as
        // is.
        taskId = getIntent().getStringExtra("id");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in account no request is sent and the button stays clickable.
                if (AccountManager.accountModel == null) {
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailRefuseActivity.this, R.string.please_login, 800);
                    return;
                }
                // Blocks repeat submits until a reply message re-enables the button.
                confirmButton.setClickable(false);
                TaskRequest request = new TaskRequest(TaskWaitCompleteDetailRefuseActivity.this);
                // handler is read at click time, so it is already assigned even though it is
                // created after this listener.
                request.setHandler(handler);
                // The reason is trimmed; an empty reason is still sent.
                request.takeOrder(taskId, false, 0, reasonEdit.getText().toString().trim());
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Other message kinds are ignored and leave the button as it is.
                if (msg.what != HandlerManager.getMsgWhatCode(MsgWhat.TASK_BTN_TAKING_ORDER)) return;
                confirmButton.setClickable(true);
                Result result = (Result) msg.obj;
                // A null result unlocks the button but shows nothing.
                if (result == null) return;
                MessageAlert.showMessageFor(TaskWaitCompleteDetailRefuseActivity.this, result.getMessage(), 2000);
                if (result.getStatus() == 1) {
                    int refresh = HandlerManager.getMsgWhatCode(MsgWhat.REFRESH);
                    // Each list fragment is messaged only when its viewCreated flag is set.
                    if (LookforWaitCompleteFragment.viewCreated) {
                        LookforWaitCompleteFragment.getListHandler().sendEmptyMessage(refresh);
                    }
                    if (LookforWaitWorkerOrderCompleteFragment.viewCreated) {
                        LookforWaitWorkerOrderCompleteFragment.getListHandler().sendEmptyMessage(refresh);
                    }
                    // 详情页 onResume 时重新加载
                    FlagStore.put(TaskWaitCompleteDetailActivity.class.getCanonicalName(), "REFRESH");
                    finish();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued for this handler once the screen is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
