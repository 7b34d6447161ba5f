/*
 * Shows a paged list of completed tasks. loadNextPage advances pageIndex and requests that page
 * through TaskRequest, twenty rows at a time. The TASK_LIST reply on messageHandler replaces the
 * adapter's rows for page 1 and appends them for later pages. Swipe-to-refresh and a REFRESH
 * message both reset pageIndex to 0 so that the next load fetches page 1 again. An empty-state
 * text appears whenever the adapter has no rows after a successful reply.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.parentViewAdapter.MineHistoryOrderAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.task.TaskListModel;

import java.util.List;

import api.AccountManager;
import api.TaskRequest;

import ui.MessageAlert;

public class MineMenuHistoryOrderDetailActivity extends MyAppCompatActivity{

    /**
     * 返回按钮
     * */
    private ImageButton backButton;

    /**
     * 历史列表
     * */
    private RecyclerView historyList;

    private SwipeRefreshLayout refreshLayout;

    private MineHistoryOrderAdapter orderAdapter;

    private Handler messageHandler;

    /**
     * Number of the last page requested; 0 means none yet, so pages start at 1.
     */
    private int pageIndex = 0;

    private TextView taskHistoryText;

    /**
     * Does nothing while logged out, and pageIndex then does not advance. For example, after pages
     * 1 and 2 a call requests "3", and after a reset to 0 it requests "1".
     */
    public void loadNextPage()
    {
        if (AccountManager.accountModel != null)
        {
            pageIndex ++;
            TaskRequest taskRequest = new TaskRequest(MineMenuHistoryOrderDetailActivity.this);
            taskRequest.setHandler(messageHandler);
            taskRequest.getTaskList("" + pageIndex, "20","completed");
        }
    }

    private void bindViews()
    {
        backButton = findViewById(R.id.btnBack);
        historyList = findViewById(R.id.listHistory);
        refreshLayout = findViewById(R.id.srHistory);
        taskHistoryText = findViewById(R.id.tvTaskHistory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_history_order_detail);

        bindViews();

        orderAdapter = new MineHistoryOrderAdapter(this);
        historyList.setAdapter(orderAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset must come before the load, so that the increment asks for page 1 and
                // the reply replaces the list instead of appending to it.
                pageIndex = 0;
                loadNextPage();
            }
        });

        if (messageHandler == null)
        {
            messageHandler = new Handler()
            {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_LIST)) {
                        // The spinner stops on any list reply, including failed ones.
                        refreshLayout.setRefreshing(false);

                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1)
                        {
                            List<TaskListModel> taskDetails = JSON.parseArray(result.getData(), TaskListModel.class);
                            if (taskDetails != null && taskDetails.size() > 0)
                            {
                                // Compared with pageIndex when the reply arrives, so a refresh
                                // replaces the rows and any later page is appended.
                                if (pageIndex == 1)
                                {
                                    orderAdapter.setOrders(taskDetails);
                                    orderAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    orderAdapter.appendOrders(taskDetails);
                                    // The insert notice runs after appendOrders, so the new rows
                                    // start at the count before them.
                                    orderAdapter.notifyItemRangeInserted(orderAdapter.getItemCount() - taskDetails.size(), taskDetails.size());
                                }

                                orderAdapter.updateCanLoadMore(taskDetails.size());
                            }
                            else
                            {
                                // An empty page after the first leaves the list as it is; an empty
                                // first page clears it.
                                if (pageIndex == 1)
                                {
                                    orderAdapter.clearOrders();
                                    orderAdapter.notifyDataSetChanged();
                                }
                            }

                            // The empty-state text is updated only after successful replies.
                            if (orderAdapter.getItemCount() > 0)
                            {
                                taskHistoryText.setVisibility(View.GONE);
                            }
                            else
                            {
                                taskHistoryText.setVisibility(View.VISIBLE);
                            }
                        }
                        else if (result != null)
                        {
                            // A null result shows no message and leaves the list unchanged.
                            MessageAlert.showMessageFor(MineMenuHistoryOrderDetailActivity.this, result.getMessage(),2000L);
                        }
                    }
                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        // Reloads exactly as a swipe-to-refresh does, without showing the spinner.
                        pageIndex = 0;
                        loadNextPage();
                    }
                }
            };
        }

        // The first load requests page 1, because pageIndex starts at 0.
        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        orderAdapter.clickable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (messageHandler != null)
        {
            // Drops queued list replies, so none touch the adapter after the screen is destroyed.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }
}
