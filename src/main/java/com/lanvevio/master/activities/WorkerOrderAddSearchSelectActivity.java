/*
 * Pages through workers matching a keyword and assigns the chosen one to the task "soId".
 * loadNextPage increments page and asks TaskRequest for that page. The WORKER_LIST reply replaces
 * the list on page 1 or appends later pages, and the adapter requests the next page as the user
 * nears the end. A WORKER_SELECT message, sent to the handler published through getStaticHandler,
 * starts updateWorkerOrder. A successful WORKER_ORDER_UPDATE reply flags the detail screen and
 * closes it.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.HandlerManager.MsgWhat;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.workerOrder.WorkerModel;
import com.lanvevio.master.models.workerOrder.WorkerOrderUpdateModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;
import api.TaskRequest;
import api.WorkerOrderRequest;
import app.config.ApiUrls;
import app.config.FlagStore;
import ui.MessageAlert;

/**
 * 选择师傅：按关键字分页列出师傅，点击进入 MasterDetailActivity；其"选择"按钮把师傅经 getStaticHandler()
 * 以 WORKER_SELECT 送回，这里为任务单 "soId" 保存工单。
 */
public class WorkerOrderAddSearchSelectActivity extends MyAppCompatActivity {

    /**
     * Points at the handler of the most recently created instance so another screen can send it
     * messages; only the instance that still owns it clears it on destroy.
     */
    private static Handler staticHandler;

    public static Handler getStaticHandler() {
        return staticHandler;
    }

    private Handler handler;
    private EditText searchEdit;
    private TextView noneText;
    private final List<WorkerModel> workers = new ArrayList<>();
    private WorkerAdapter adapter;
    private String soId;
    private String keyword;
    /**
     * Last page requested; 0 means none yet, so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * True only after a full page has arrived; it gates the adapter's next-page request.
     */
    private boolean canLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_order_add_search_select);

        ImageButton backButton = findViewById(R.id.btnBack);
        searchEdit = findViewById(R.id.editSearch);
        Button searchButton = findViewById(R.id.btnSearch);
        noneText = findViewById(R.id.tvNone);
        RecyclerView workerList = findViewById(R.id.listWorker);
        adapter = new WorkerAdapter();
        workerList.setAdapter(adapter);

        soId = getIntent().getStringExtra("soId");
        keyword = getIntent().getStringExtra("keyw");
        // A missing keyword becomes an empty one rather than null.
        if (keyword == null) keyword = "";
        searchEdit.setText(keyword);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchEdit.getText().toString().trim();
                // Resetting to 0 makes loadNextPage ask for page 1, and the page-1 reply clears
                // the old results.
                page = 0;
                loadNextPage();
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Result result = (Result) msg.obj;
                if (msg.what == HandlerManager.getMsgWhatCode(MsgWhat.WORKER_LIST)) {
                    if (result == null || result.getStatus() != 1) {
                        // On failure the list is untouched and canLoadMore keeps its value, which
                        // is false after an adapter-triggered load, so scrolling requests no more
                        // pages until a later page reply sets it.
                        if (result != null) MessageAlert.showMessageFor(WorkerOrderAddSearchSelectActivity.this, result.getMessage(), 2000);
                        return;
                    }
                    List<WorkerModel> list = JSON.parseArray(result.getData(), WorkerModel.class);
                    // Checked against the current page, so a page-1 reply replaces the list and
                    // any later page is appended.
                    if (page == 1) workers.clear();
                    if (list != null) workers.addAll(list);
                    // 每页 20 条，不足 20 条即为最后一页
                    canLoadMore = list != null && list.size() >= 20;
                    // Redraws the whole list, then shows the empty text only when no workers are
                    // held.
                    adapter.notifyDataSetChanged();
                    noneText.setVisibility(workers.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (msg.what == HandlerManager.getMsgWhatCode(MsgWhat.WORKER_SELECT)) {
                    // Only a successful result that parses to a worker, with a login, leads to the
                    // update request.
                    if (result == null || result.getStatus() != 1) return;
                    WorkerModel worker = JSON.parseObject(result.getData(), WorkerModel.class);
                    if (worker == null || AccountManager.accountModel == null) return;
                    WorkerOrderUpdateModel model = new WorkerOrderUpdateModel();
                    // The update sends id "0" with the task id from the intent and the chosen
                    // worker's id.
                    model.setId("0");
                    model.setsOrderId(soId);
                    model.setWorkerId(worker.getId());
                    WorkerOrderRequest request = new WorkerOrderRequest(WorkerOrderAddSearchSelectActivity.this);
                    // The reply is handled below under WORKER_ORDER_UPDATE.
                    request.setHandler(handler);
                    request.updateWorkerOrder(model);
                } else if (msg.what == HandlerManager.getMsgWhatCode(MsgWhat.WORKER_ORDER_UPDATE)) {
                    if (result == null) return;
                    MessageAlert.showMessageFor(WorkerOrderAddSearchSelectActivity.this, result.getMessage(), 2000);
                    // The server message is shown either way; only status 1 flags the detail
                    // screen and closes.
                    if (result.getStatus() == 1) {
                        // 任务单详情 onResume 时重新加载工单列表
                        FlagStore.put(TaskWaitCompleteDetailActivity.class.getCanonicalName(), "REFRESH");
                        finish();
                    }
                }
            }
        };
        // Published after handler is built, so senders reach a ready handler.
        staticHandler = handler;

        // The first load uses the intent keyword and asks for page 1.
        loadNextPage();
    }

    private void loadNextPage() {
        // Without a login nothing is sent and page is not advanced.
        if (AccountManager.accountModel == null) return;
        page++;
        TaskRequest request = new TaskRequest(this);
        request.setHandler(handler);
        request.getWorkerList(keyword, page, true, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // A newer instance may have replaced the static handler, so it is cleared only if it is
        // still this instance's.
        if (staticHandler == handler) {
            staticHandler = null;
        }
    }

    private class WorkerAdapter extends RecyclerView.Adapter<WorkerAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(WorkerOrderAddSearchSelectActivity.this)
                    .inflate(R.layout.view_mine_major_team_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final WorkerModel worker = workers.get(position);
            // Every bind also replaces the row's click listener, so a recycled row opens the
            // worker now shown in it.
            holder.icon.loadImage(ApiUrls.buildFullUrl("anjia", worker.getIcon(), "!user_head"), "user_head", R.drawable.ic_common_default_head_128px);
            holder.nick.setText(worker.getNick());
            holder.leader.setVisibility(worker.isGroupAdmin() ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(WorkerOrderAddSearchSelectActivity.this, MasterDetailActivity.class);
                    intent.putExtra("workerId", worker.getId());
                    startActivity(intent);
                }
            });
            // The next page is requested once the bound row is within five rows of the end: with
            // 20 workers, binding position 15 gives 20 − 15 = 5 and asks for page 2. canLoadMore
            // is cleared first so later binds wait for the reply.
            if (canLoadMore && workers.size() - position <= 5) {
                canLoadMore = false;
                loadNextPage();
            }
        }

        @Override
        public int getItemCount() {
            return workers.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageViewEx icon;
            final TextView nick;
            final TextView leader;

            Holder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivWorkerIcon);
                nick = itemView.findViewById(R.id.tvWorkerNick);
                leader = itemView.findViewById(R.id.tvLeader);
            }
        }
    }
}
