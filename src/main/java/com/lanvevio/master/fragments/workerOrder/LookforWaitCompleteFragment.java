/*
 * Shows one task list, requested page by page with the third argument "WaitTake", under
 * pull-to-refresh. onCreateView wires the views, a login-refresh broadcast receiver and a
 * main-thread Handler. It publishes that Handler in the static listHandler and asks for page 1.
 * loadTasks sends each request with the Handler as its reply target, and handleMessage replaces or
 * appends rows depending on the current pageIndex. A swipe, the broadcast and a REFRESH message
 * all reset pageIndex to 0 before loading, so the next request is page 1; onDestroyView undoes the
 * Handler and receiver setup made for that view.
 */
package com.lanvevio.master.fragments.workerOrder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import api.TaskRequest;
import ui.MessageAlert;

public class LookforWaitCompleteFragment extends Fragment {

    public RecyclerView recyclerView;
    public TaskListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public TextView grabText;
    /**
     * Number of the last page asked for, not of the last page received: loadTasks raises it before
     * each request, so 0 means nothing has been asked since the last reset.
     */
    public int pageIndex = 0;
    /**
     * The handler of the newest view, which other screens send to; null once that view is gone.
     */
    public static Handler listHandler;
    /** This instance's own handler; its callbacks act on this instance. */
    public Handler handler;
    public BroadcastReceiver loginReceiver;
    /**
     * Shared by all instances: true from onCreateView until onDestroyView of whichever view ran
     * last.
     */
    public static boolean viewCreated = false;

    /**
     * Callers must null-check the result before sending a message to it.
     */
    public static Handler getListHandler() {
        return listHandler;
    }

    public final void bindViews(View v) {
        recyclerView = v.findViewById(R.id.listTask);
        refreshLayout = v.findViewById(R.id.srWaitComplete);
        grabText = v.findViewById(R.id.tvGrab);
    }

    public LookforWaitCompleteFragment() {
    }

    public static LookforWaitCompleteFragment newInstance() {
        return new LookforWaitCompleteFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lookfor_wait_complete, container, false);
        viewCreated = true;
        bindViews(view);

        IntentFilter intFilter = new IntentFilter("COM.BOBO.MASTER.LOGIN.REFRESH");
        // On the login-refresh broadcast, a logged-out state empties the list at once, while a
        // logged-in state restarts from page 1.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AccountManager.accountModel == null) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                } else {
                    pageIndex = 0;
                    loadTasks();
                }
            }
        };
        // Registered on the host activity and unregistered in onDestroyView, so it lives only as
        // long as this view.
        getActivity().registerReceiver(loginReceiver, intFilter);
        adapter = new TaskListAdapter(LookforWaitCompleteFragment.this);
        adapter.showEmployed = true;

        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without an account no request is sent, so the spinner is stopped here; otherwise
                // the reply's handler stops it.
                if (AccountManager.accountModel != null) {
                    pageIndex = 0;
                    loadTasks();
                } else {
                    MessageAlert.showMessageFor(LookforWaitCompleteFragment.this.getActivity(), getString(R.string.please_login), 2000L);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Built only when none exists; onDestroyView nulls it, so each new view gets a fresh
        // Handler bound to the Looper of the main thread, where onCreateView runs.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_LIST)) {
                        // The spinner stops on every list reply, successful or not.
                        refreshLayout.setRefreshing(false);
                        Result result = (Result) msg.obj;
                        // A null result does nothing further; a status other than 1 shows the
                        // result's message for 2 seconds.
                        if (result != null && result.getStatus() == 1) {
                            List<TaskListModel> taskModels = JSON.parseArray(result.getData(), TaskListModel.class);
                            if (taskModels != null && taskModels.size() > 0) {
                                // Page 1 replaces the whole list; later pages are appended. A reply
                                // before this page asked for any (MainActivity's page 1 after the
                                // relogin) is page 1, so the next page asked for is 2.
                                if (pageIndex <= 1) {
                                    pageIndex = 1;
                                    adapter.setItems(taskModels);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.appendItems(taskModels);
                                    // The start position is the count before appendItems; with 10
                                    // rows and 5 appended it reports 5 inserted at 10.
                                    adapter.notifyItemRangeInserted(adapter.getItemCount() - taskModels.size(), taskModels.size());
                                }
                                adapter.updateLoadMore(taskModels.size());
                            } else if (pageIndex == 1) {
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                            }

                            // grabText shows only when the adapter holds no rows.
                            if (adapter.getItemCount() > 0)
                                grabText.setVisibility(View.GONE);
                            else {
                                grabText.setVisibility(View.VISIBLE);
                            }
                        } else if (result != null) {
                            MessageAlert.showMessageFor(LookforWaitCompleteFragment.this.getActivity(), result.getMessage(), 2000L);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        // A REFRESH message sent to listHandler restarts at page 1, the same as a
                        // swipe.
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
            // Pre-increment: after a reset to 0 this asks for page 1, and each later call asks for
            // the next page, with "20" as the second argument. With no account nothing is sent and
            // pageIndex stays.
            pageIndex++;
            TaskRequest taskRequest = new TaskRequest(getActivity());
            // TaskRequest gets this instance's Handler, not the static listHandler.
            taskRequest.setHandler(handler);
            taskRequest.getTaskList(pageIndex + "", "20", "WaitTake");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        if (handler != null) {
            // Dropping queued messages keeps a late reply from touching widgets of a destroyed
            // layout.
            handler.removeCallbacksAndMessages(null);
            // Cleared only when it still points here, so a newer view's Handler published in the
            // meantime is kept.
            if (listHandler == handler) listHandler = null;
            handler = null;
        }
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setClickable(true);
    }
}
