/*
 * Shows the details of one worker order and lets the user open the worker's profile. onCreate
 * reads the order id and an isNew flag from the launching intent, wires the views, creates the
 * Handler and, only when an account is signed in, asks WorkerOrderRequest for the order detail.
 * The reply comes back through the Handler, which parses the JSON into workerOrder and fills the
 * views through bindData. Until that reply arrives, workerOrder is null and the text views keep
 * their layout defaults.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.workerOrder.WorkerOrderListModel;
import com.lanvevio.master.views.ImageViewEx;

import api.AccountManager;
import api.WorkerOrderRequest;
import app.config.ApiUrls;
import ui.MessageAlert;

public class WorkerOrderDetailActivity extends MyAppCompatActivity {

    private ImageView backButton;
    private ViewGroup workerDetailLayout;
    private ImageViewEx headIcon;
    private TextView nickText;
    private TextView levelText;
    private TextView phoneText;
    private TextView sexText;
    private TextView statusText;

    private TextView realNameText;
    private TextView constructionText;
    private TextView descText;
    private TextView manHourText;
    private TextView labourCostText;
    private TextView startText;
    private TextView endText;
    private TextView idText;
    private TextView createTimeText;
    private TextView labourCostPriceText;
    private TextView leaderNickText;

    private ViewGroup bottomLayout;
    private Button refuseButton;
    private Button acceptButton;

    /**
     * Set only by the order detail reply in the Handler; bindData and the profile click both read
     * it.
     */
    private WorkerOrderListModel workerOrder;
    /**
     * Passed to every WorkerOrderRequest so that replies are delivered here; msg.what picks the
     * kind of reply.
     */
    private Handler handler;

    private void initViews(){
        backButton = findViewById(R.id.btnBack);
        workerDetailLayout = findViewById(R.id.layoutWorkerDetail);
        headIcon = findViewById(R.id.ivHeadIcon);
        nickText = findViewById(R.id.tvWorkerNick);
        levelText = findViewById(R.id.tvWorkerLevel);
        phoneText = findViewById(R.id.tvWorkerPhone);
        sexText = findViewById(R.id.tvWorkerSex);
        statusText = findViewById(R.id.tvWorkerStatus);

        realNameText = findViewById(R.id.tvWorkerName);
        constructionText = findViewById(R.id.tvWorkerConstruction);
        descText = findViewById(R.id.tvWorkerDesc);
        manHourText = findViewById(R.id.tvWorkerManHour);
        labourCostText = findViewById(R.id.tvWorkerLabourCost);
        startText = findViewById(R.id.tvWorkerStart);
        endText = findViewById(R.id.tvWorkerEnd);
        idText = findViewById(R.id.tvId);
        createTimeText = findViewById(R.id.tvWorkerCrateTime);
        labourCostPriceText = findViewById(R.id.tvWorkerLabourCostPrice);
        leaderNickText = findViewById(R.id.tvLeaderNick);

        bottomLayout = findViewById(R.id.layoutBottom);
        refuseButton = findViewById(R.id.btnRefuse);
        acceptButton = findViewById(R.id.btnAccept);
    }

    /**
     * Requires workerOrder to be non-null, so it is called only right after the detail JSON has
     * been parsed.
     */
    private void bindData(){
        // The icon path from the order is turned into a full URL with the "!user_head" suffix; the
        // drawable is the placeholder for a missing or failing image.
        headIcon.loadImage(ApiUrls.buildFullUrl("anjia", workerOrder.getIcon(), "!user_head"),
                "user_head",
                R.drawable.ic_common_default_head_128px);
        nickText.setText(workerOrder.getNick());
        levelText.setText(workerOrder.getLevel()+"");
        phoneText.setText(workerOrder.getTel());
        // Sex codes 1, 2 and 3 each map to their own label; any other value falls through to the
        // last label.
        sexText.setText(workerOrder.getSex() == 1 ? "男" : workerOrder.getSex() == 2 ? "女" : workerOrder.getSex() == 3 ? "未定义" : "其他");
        // Only status "S2" gets the first label; every other status shows the second.
        statusText.setText(workerOrder.getStatus().equals("S2") ? "待完成" : "已完成");

        realNameText.setText(workerOrder.getRealName());
        constructionText.setText(workerOrder.getConstruction());
        descText.setText(workerOrder.getDesc());
        manHourText.setText(workerOrder.getManHour()+"");
        // Labour cost is held in hundredths and shown with two decimals, e.g. 12345 becomes
        // "123.45".
        labourCostText.setText(String.format("%.2f", workerOrder.getLabourCost()/100f));
        startText.setText(workerOrder.getStart());
        endText.setText(workerOrder.getEnd());
        idText.setText(workerOrder.getId());
        createTimeText.setText(workerOrder.getCreateTime());
        // Shows the same labour cost value as labourCostText, formatted the same way.
        labourCostPriceText.setText(String.format("%.2f", workerOrder.getLabourCost()/100f));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_worker_order_detail);
        initViews();

        Intent intent = this.getIntent();
        String workOrderId = intent.getStringExtra("id");
        // With no "isNew" extra the flag is false and the accept/refuse bar is hidden.
        boolean isNew = intent.getBooleanExtra("isNew", false);

        if (isNew){
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reads workerOrder when clicked, not when registered, so the worker id comes from the
        // loaded detail.
        workerDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WorkerOrderDetailActivity.this, MasterDetailActivity.class);
                intent.putExtra("workerId", workerOrder.getWorkerId());
                startActivity(intent);
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkerOrderRequest workerOrderRequest = new WorkerOrderRequest(WorkerOrderDetailActivity.this);
                workerOrderRequest.setHandler(handler);
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkerOrderRequest workerOrderRequest = new WorkerOrderRequest(WorkerOrderDetailActivity.this);
                workerOrderRequest.setHandler(handler);
            }
        });

        // Created after the listeners are set, which is fine because they read the handler field
        // only when clicked. The no-argument Handler binds to the looper of the thread running
        // onCreate, so handleMessage runs on the UI thread.
        if (handler == null){
            handler = new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    int what = msg.what;
                    Result r = (Result)msg.obj;

                    if (what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_ORDER_DETAIL)){
                        // A reply counts as success only when it is non-null and its status is 1;
                        // anything else shows an error alert, with 2000L passed as its duration.
                        if (r!=null && r.getStatus()==1){
                            workerOrder = JSON.parseObject(r.getData(), WorkerOrderListModel.class);
                            bindData();
                        } else {
                            MessageAlert.showMessageFor(WorkerOrderDetailActivity.this, "获取工单详情错误", 2000L);
                        }
                    } else if (what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCEPT)){
                        if (r!=null){
                            int verify = r.getStatus();
                        }
                    }
                }
            };
        }

        // Without a signed-in account no request is sent, and the screen stays unbound.
        if (AccountManager.accountModel != null){
            WorkerOrderRequest workerOrderRequest = new WorkerOrderRequest(this);
            workerOrderRequest.setHandler(handler);
            workerOrderRequest.getWorkerOrderDetail(workOrderId);
        }
    }
}
