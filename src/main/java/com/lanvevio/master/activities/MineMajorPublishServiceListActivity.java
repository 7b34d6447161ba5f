/*
 * Shows the services returned by AccountManager.fetchServiceList and opens the detail screen to
 * add one. onCreate wires the views and creates the handler, then requests the list. The
 * ACCOUNT_SERVICE_LIST reply is parsed into WokerServiceModel objects and handed to the adapter,
 * and the empty-state text is toggled to match. The add button launches the detail screen in "add"
 * mode with request code 170; a RESULT_OK result carrying data triggers a fresh fetch. onResume
 * re-enables the add button and the adapter's clicks, and onDestroy drops pending messages.
 */
package com.lanvevio.master.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.MineMajorPublishServiceListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.WokerServiceModel;

import api.AccountManager;

import ui.MessageAlert;

public class MineMajorPublishServiceListActivity   extends MyAppCompatActivity {
    public Handler handler;
    public ImageButton backButton;
    public ViewGroup addLayout;

    public RecyclerView serviceList;

    public TextView noneText;

    public MineMajorPublishServiceListAdapter adapter;


    /**
     * Skipped when AccountManager.accountModel is null. The handler is captured at call time, so
     * it must already exist.
     */
    public final void requestServiceList() {
        if (AccountManager.accountModel != null) {
            AccountManager accountManager = new AccountManager(this);
            accountManager.setHandler(this.handler);

            accountManager.fetchServiceList();
        }
    }

    public final void initViews(){
        this.backButton = this.findViewById(R.id.btnBack);
        this.addLayout = this.findViewById(R.id.layoutAdd);

        this.serviceList = this.findViewById(R.id.listService);

        this.noneText = this.findViewById(R.id.tvNone);
    }


    /**
     * Refreshes the adapter, then shows noneText only when it holds zero items.
     */
    public void updateEmptyView(){
        this.adapter.notifyDataSetChanged();

        if(this.adapter.getItemCount() > 0)
            this.noneText.setVisibility(View.GONE);
        else
            this.noneText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail screen finishes without data on failure or back, so those returns never
        // refresh the list.
        if(data == null)
            return ;

        if(requestCode == 170 && resultCode == Activity.RESULT_OK) // 表示添加或编辑
        {
            requestServiceList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_publish_service_list);

        initViews();

        adapter = new MineMajorPublishServiceListAdapter(this);

        this.serviceList.setAdapter(adapter);


        this.backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        

        this.addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled so a double tap cannot open two detail screens; onResume enables it
                // again when this screen returns to the front.
                view.setEnabled(false);

                Intent intent = new Intent();
                intent.setClass(MineMajorPublishServiceListActivity.this,MineMajorPublishServiceDetailActivity.class);
                intent.putExtra("type", "add");

                startActivityForResult(intent,170);
            }
        });

        if (this.handler == null) {
            // 在activity销毁的时候清除message，避免内存泄漏

            this.handler = new Handler() {


                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_SERVICE_LIST)) {
                        Result result = (Result)msg.obj;

                        // On failure the list is left unchanged.
                        if(result == null || result.getStatus() != 1)
                        {
                            if (result != null) MessageAlert.showMessageFor(MineMajorPublishServiceListActivity.this,result.getMessage(),2000L);
                            return;
                        }

                        // The data string is parsed as a JSON array of services and replaces the
                        // adapter's list.
                        adapter.setServices(JSON.parseArray(result.getData(), WokerServiceModel.class));

                        updateEmptyView();
                    }
                }
            };
        }

        // Must come after the handler is created, because requestServiceList hands this.handler to
        // AccountManager at call time.
        this.requestServiceList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the adapter's clickable flag along with the add button, so both are usable again
        // after returning from the detail screen.
        this.adapter.setClickable(true);
        this.addLayout.setEnabled(true);
    }
}
