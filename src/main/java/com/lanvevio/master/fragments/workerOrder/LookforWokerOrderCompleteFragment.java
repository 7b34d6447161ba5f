/*
 * Lists worker orders requested with the third argument "completed", page by page, under
 * pull-to-refresh. onCreateView binds the views and sets the swipe listener and adapter. It then
 * creates a main-thread Handler when none exists, publishes it in the static listHandler and asks
 * for page 1. Each loadTasks call raises pageIndex and hands this instance's Handler to
 * WorkerOrderRequest. handleMessage fills the adapter from WORKER_ORDER_LIST replies and reloads
 * from page 1 on REFRESH; onDestroyView removes pending messages and drops the Handler, so the
 * next view starts with a new one.
 */
package com.lanvevio.master.fragments.workerOrder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.parentViewAdapter.TaskListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.task.TaskListModel;

import java.util.List;

import api.AccountManager;
import api.WorkerOrderRequest;
import ui.MessageAlert;

/**
 * 已完成任务
 */
public class LookforWokerOrderCompleteFragment extends Fragment {
    public RecyclerView recyclerView;
    public TaskListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public TextView loadingText;
    /**
     * Number of the page last asked for; loadTasks raises it before each request.
     */
    public int pageIndex = 0;
    /**
     * The handler of the newest view, which other screens send to; null once that view is gone.
     */
    public static Handler listHandler = null;
    /** This instance's own handler; its callbacks update this instance. */
    public Handler handler;
 /**
  * Shared across instances; true from onCreateView until onDestroyView.
  */
 public static boolean viewCreated=false;
    public static Handler getListHandler() {
        return listHandler;
    }

    public LookforWokerOrderCompleteFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void bindViews(View v) {
        recyclerView = v.findViewById(R.id.listWorkerOrder);
        refreshLayout = v.findViewById(R.id.srWorkerComplete);
        loadingText = v.findViewById(R.id.tvLoading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lookfor_woker_order_complete, container, false);
        viewCreated=true;
        bindViews(view);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // A swipe while logged out sends nothing and stops the spinner itself; while logged in it
        // restarts from page 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AccountManager.accountModel != null) {
                    pageIndex = 0;
                    loadTasks();
                } else {
                    MessageAlert.showMessageFor(LookforWokerOrderCompleteFragment.this.getActivity(), getString(R.string.please_login), 2000L);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        adapter = new TaskListAdapter(LookforWokerOrderCompleteFragment.this);
        recyclerView.setAdapter(adapter);
        // A Handler is made only when the field is null, and onDestroyView resets that field. The
        // no-argument constructor binds it to the calling thread's Looper, the main thread here.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_ORDER_LIST)) {
                        {
                            // The spinner stops for each list reply, success or failure.
                            refreshLayout.setRefreshing(false);
                            Result result = (Result) msg.obj;
                            if (result != null && result.getStatus() == 1) {
                                List<TaskListModel> taskModels = JSON.parseArray(result.getData(), TaskListModel.class);
                                if (taskModels != null && taskModels.size() > 0) {
                                    // Replacing happens only when pageIndex is 1; any other value
                                    // appends the rows after those already shown.
                                    if (pageIndex == 1) {
                                        adapter.setItems(taskModels);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter.appendItems(taskModels);
                                        // The start position is the count before the append; 10 old
                                        // rows and 5 new start at 10.
                                        adapter.notifyItemRangeInserted(adapter.getItemCount() - taskModels.size(), taskModels.size());
                                    }
                                    adapter.updateLoadMore(taskModels.size());
                                } else if (pageIndex == 1) {
                                    adapter.clearItems();
                                    adapter.notifyDataSetChanged();
                                }

                                // loadingText becomes visible only when nothing is left in the
                                // adapter.
                                if (adapter.getItemCount() > 0)
                                    loadingText.setVisibility(View.GONE);
                                else {
                                    loadingText.setVisibility(View.VISIBLE);
                                }
                            } else if (result != null) {
                                MessageAlert.showMessageFor(LookforWokerOrderCompleteFragment.this.getActivity(), result.getMessage(), 2000L);
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        // Resets to 0 so that loadTasks asks for page 1 again.
                        pageIndex = 0;
                        loadTasks();
                    }
                }
            };
        }
        listHandler = handler;
        loadTasks();
        return view;
    }

    public void loadTasks() {
        if (AccountManager.accountModel != null) {
            // Incremented before the request: from 0 it asks for page 1, from 1 for page 2.
            // Nothing is sent without an account.
            pageIndex++;
            WorkerOrderRequest workerOrderRequest = new WorkerOrderRequest(getActivity());
            workerOrderRequest.setHandler(handler);
            workerOrderRequest.getWorkerOrderList(pageIndex + "", "20", "completed");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        if (handler != null) {
            // Pending messages are removed so no late reply reaches this view's widgets after they
            // are gone.
            handler.removeCallbacksAndMessages(null);
            // Cleared only if no newer view has replaced it.
            if (listHandler == handler) listHandler = null;
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables clicks on the adapter at each resume.
        adapter.setClickable(true);
    }
}
