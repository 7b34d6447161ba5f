/*
 * Shows worker orders page by page in a pull-to-refresh list, requested through WorkerOrderRequest
 * with an empty third argument. onCreateView binds the views, builds the adapter and a main-thread
 * Handler, publishes that Handler in the static listHandler and requests page 1. loadTasks raises
 * pageIndex and sends the request with this instance's Handler. handleMessage answers
 * WORKER_ORDER_LIST replies by replacing or appending rows, and answers REFRESH messages by
 * reloading from page 1. onDestroyView drops queued messages and releases the Handler, so a later
 * view builds its own.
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
 * 待完成接手任务
 */
public class LookforWaitWorkerOrderCompleteFragment extends Fragment {

    public RecyclerView recyclerView;
    public TaskListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public TextView loadingText;
    /**
     * Last page asked for; it is 0 after a reset, so the next loadTasks asks for page 1.
     */
    public int pageIndex = 0;
    /**
     * The handler of the newest view, which other screens send to; null once that view is gone.
     */
    public static Handler listHandler = null;
    /** This instance's own handler; its callbacks update this instance. */
    public Handler handler;
 /**
  * Static, so it reflects the last view of any instance: true from onCreateView to onDestroyView.
  */
 public static boolean viewCreated=false;
    /**
     * Can return null; callers must check before sending.
     */
    public static Handler getListHandler() {
        return listHandler;
    }

    public final void bindViews(View v) {
        recyclerView = v.findViewById(R.id.listWorkerOrder);
        refreshLayout = v.findViewById(R.id.srWorkerWaitComplete);
        loadingText = v.findViewById(R.id.tvLoading);
    }

    public LookforWaitWorkerOrderCompleteFragment() {
        // Required empty public constructor
    }

    public static LookforWaitWorkerOrderCompleteFragment newInstance() {
        return new LookforWaitWorkerOrderCompleteFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lookfor_wait_worker_order_complete, container, false);
        viewCreated=true;
        bindViews(view);
        adapter = new TaskListAdapter(LookforWaitWorkerOrderCompleteFragment.this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When logged out no request is made, so the spinner is stopped here and a login
                // prompt shows for 2 seconds.
                if (AccountManager.accountModel != null) {
                    pageIndex = 0;
                    loadTasks();
                } else {
                    MessageAlert.showMessageFor(LookforWaitWorkerOrderCompleteFragment.this.getActivity(), getString(R.string.please_login), 2000L);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Built only when none exists; onDestroyView nulls it, so each view gets a new Handler on
        // the Looper of the main thread.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_ORDER_LIST)) {
                        // Stopped on every list reply, whatever its status.
                        refreshLayout.setRefreshing(false);
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            List<TaskListModel> taskModels = JSON.parseArray(result.getData(), TaskListModel.class);
                            if (taskModels != null && taskModels.size() > 0) {
                                // Only a reply that arrives while pageIndex is 1 replaces the
                                // list; any other value appends, so page 2's rows follow page 1's.
                                if (pageIndex == 1) {
                                    adapter.setItems(taskModels);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.appendItems(taskModels);
                                    // The start position is the count before appending; with 10
                                    // existing rows and 5 appended it is 10.
                                    adapter.notifyItemRangeInserted(adapter.getItemCount() - taskModels.size(), taskModels.size());
                                }
                                adapter.updateLoadMore(taskModels.size());
                            } else if (pageIndex == 1) {
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                            }

                            // After a successful reply, loadingText is shown only while the
                            // adapter has no rows.
                            if (adapter.getItemCount() > 0)
                                loadingText.setVisibility(View.GONE);
                            else {
                                loadingText.setVisibility(View.VISIBLE);
                            }
                        } else if (result != null) {
                            MessageAlert.showMessageFor(LookforWaitWorkerOrderCompleteFragment.this.getActivity(), result.getMessage(), 2000L);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        // Restarts from page 1, the same as a swipe.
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
            // Raised before sending, so after a reset to 0 the request is for page 1; without an
            // account nothing is sent and pageIndex is unchanged.
            pageIndex++;
            WorkerOrderRequest workerOrderRequest = new WorkerOrderRequest(getActivity());
            workerOrderRequest.setHandler(handler);
            workerOrderRequest.getWorkerOrderList(pageIndex + "", "20", "");

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        if (handler != null) {
            // Removing queued messages keeps a late reply from touching the destroyed view's
            // widgets.
            handler.removeCallbacksAndMessages(null);
            // Cleared only if it is still this instance's, so a newer view's published Handler
            // stays.
            if (listHandler == handler) listHandler = null;
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clicks are re-enabled each time the fragment resumes.
        adapter.setClickable(true);
    }
}
