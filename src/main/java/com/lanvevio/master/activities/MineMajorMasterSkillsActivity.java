/*
 * Lists the account's skill certificates. requestCertList asks AccountManager for them, the
 * handler parses the reply into MasterCertModel objects for the adapter, and refreshCertList
 * redraws and shows the empty hint when nothing is left. Adding opens the detail screen in "add"
 * mode for a result, and only an OK result triggers a reload. The add area is disabled while that
 * screen is open and re-enabled in onResume.
 */
package com.lanvevio.master.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.MineMajorMasterSkillsCertListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.MasterCertModel;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;
import ui.MessageAlert;

/**
 * 职业技能证书列表：加载自己的证书，添加或打开一个证书（请求码 171），返回成功后重新加载。
 */
public class MineMajorMasterSkillsActivity extends MyAppCompatActivity {

    private Handler handler;
    private ViewGroup addLayout;
    private TextView noneText;
    private MineMajorMasterSkillsCertListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_master_skills);

        addLayout = findViewById(R.id.layoutAdd);
        noneText = findViewById(R.id.tvNone);
        RecyclerView certList = findViewById(R.id.listCert);
        adapter = new MineMajorMasterSkillsCertListAdapter(this);
        certList.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a double tap cannot open two detail screens; onResume turns it back
                // on when this screen returns.
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(MineMajorMasterSkillsActivity.this, MineMajorMasterSkillsCertDetailActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, 171);
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_CERT_LIST)) {
                    Result result = (Result) msg.obj;
                    // A missing reply shows nothing; a failed status shows the server message. In
                    // both cases the list keeps its current content.
                    if (result == null || result.getStatus() != 1) {
                        if (result != null) MessageAlert.showMessageFor(MineMajorMasterSkillsActivity.this, result.getMessage(), 2000L);
                        return;
                    }
                    List<MasterCertModel> certs = JSON.parseArray(result.getData(), MasterCertModel.class);
                    // Data that parses to null still clears the list, so the empty hint appears.
                    adapter.setCerts(certs != null ? certs : new ArrayList<MasterCertModel>());
                    refreshCertList();
                }
            }
        };

        // Called after the handler exists, since requestCertList passes it to AccountManager.
        requestCertList();
    }

    private void requestCertList() {
        // Without a loaded account no request is made, and the list stays as it is.
        if (AccountManager.accountModel != null) {
            AccountManager accountManager = new AccountManager(this);
            accountManager.setHandler(handler);
            accountManager.fetchCertList(AccountManager.accountModel.getId());
        }
    }

    /**
     * 列表内容已变（加载或本地删除后）：重绘列表并切换空提示。
     */
    public void refreshCertList() {
        adapter.notifyDataSetChanged();
        noneText.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK from the detail screen reloads; a cancelled add leaves the list unchanged.
        if (requestCode == 171 && resultCode == Activity.RESULT_OK) {
            requestCertList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        addLayout.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so none reach the adapter after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
