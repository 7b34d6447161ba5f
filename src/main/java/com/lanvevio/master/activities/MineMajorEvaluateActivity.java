/*
 * Shows the current account's evaluations as a paged list. onCreate builds the list adapter and a
 * Handler, then calls loadEvaluates. loadEvaluates advances the page counter and asks an
 * AccountManager wired to that Handler to fetch that page. The reply arrives as a MASTER_EVALUATE
 * message, and a successful Result has its data parsed as a JSON array of MasterEvaluateModel.
 * Page 1 replaces the rows and later pages are appended, so page must already hold the requested
 * number when the reply is handled.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.MineMajorEvaluateListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.MasterEvaluateModel;

import java.util.List;

import api.AccountManager;
import ui.MessageAlert;

public class MineMajorEvaluateActivity extends MyAppCompatActivity {

    private ImageButton btnBack;
    private TextView emptyView;

    private RecyclerView evaluateList;

    private MineMajorEvaluateListAdapter adapter;

    private Handler handler;

    /**
     * Last requested page number. 0 means nothing has been requested yet, so the first
     * loadEvaluates sends "1" and the handler treats that reply as the first page.
     */
    private int page = 0;

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        emptyView = findViewById(R.id.tvNoEva);
        evaluateList = findViewById(R.id.listEvaluate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_evaluate);

        initViews();

        adapter = new MineMajorEvaluateListAdapter(this);
        evaluateList.setAdapter(adapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineMajorEvaluateActivity.this.finish();
            }
        });

        // The handler uses the no-argument constructor while onCreate runs on the main thread.
        // Replies are therefore handled on the UI thread, where the adapter and views may be
        // touched.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager
                            .getMsgWhatCode(HandlerManager.MsgWhat.MASTER_EVALUATE)) {
                        Result result = (Result) msg.obj;
                        // A null result is ignored. A non-null result with any status other than 1
                        // only shows its message for 2000 ms and leaves the list unchanged.
                        if (result != null && result.getStatus() == 1) {
                            List<MasterEvaluateModel> evaluateModels = JSON.parseArray(
                                    result.getData(), MasterEvaluateModel.class);
                            // An empty page, or a null parse, changes no rows and skips
                            // updateHasMore, even though page has already been advanced.
                            if (evaluateModels != null && evaluateModels.size() > 0) {
                                // The first page replaces the list, later pages are appended
                                if (page == 1) {
                                    adapter.setEvaluates(evaluateModels);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.addEvaluates(evaluateModels);
                                    // This runs after addEvaluates, so the new rows start at the
                                    // count before them.
                                    adapter.notifyItemRangeInserted(
                                            adapter.getItemCount() - evaluateModels.size(), evaluateModels.size());
                                }
                                // Receives the size of this page only, not the running total of
                                // rows.
                                adapter.updateHasMore(evaluateModels.size());
                            }
                            // This runs after every successful reply, so an empty later page keeps
                            // the empty view hidden while earlier rows remain.
                            if (adapter.getItemCount() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else if (result != null) {
                            MessageAlert.showMessageFor(MineMajorEvaluateActivity.this,
                                    result.getMessage(), 2000L);
                        }
                    }
                }
            };
        }

        loadEvaluates();
    }

    public void loadEvaluates() {
        // With no account loaded, nothing is requested and page is not advanced.
        if (AccountManager.accountModel != null) {
            page++;
            AccountManager am = new AccountManager(this);

            am.setHandler(handler);
            // The page number is sent as a string, so the second call sends "2".
            am.fetchEvaluate("" + page);
        }
    }

}
