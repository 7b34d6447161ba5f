/*
 * Lists the logged-in user's completed tasks in pages of 20, with pull to refresh. loadNextPage
 * advances the page counter and asks TaskRequest for that page. The reply comes back as a
 * TASK_LIST message to a static Handler, which replaces the list on page 1, appends on later pages
 * and shows or hides an empty-state text. A REFRESH message to the same Handler restarts from page
 * 1. The Handler is built in onCreateView, which also loads the first page, and is cleared in
 * onDestroyView.
 */
package com.lanvevio.master.fragments.task;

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

import api.AccountManager;
import api.TaskRequest;
import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.parentViewAdapter.TaskListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.task.TaskListModel;
import ui.MessageAlert;

import java.util.List;

/**
 * 已完成任务列表
 */
public class LookforCompletedFragment extends Fragment {
    /**
     * Number of the last page requested. 0 means nothing has been requested yet, so the next call
     * fetches page 1.
     */
    private int page = 0;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TaskListAdapter adapter = null;
    private TextView emptyView;

    public LookforCompletedFragment() {
        // Required empty public constructor
    }

    /**
     * Static, so every instance of this class shares it. It is created only when null and works on
     * the fields of the instance that created it.
     */
    private static Handler handler = null;

    public static LookforCompletedFragment newInstance() {
        return new LookforCompletedFragment();
    }

    public void loadNextPage()
    {
        if (AccountManager.accountModel == null) return;

        // Incremented before the request so the reply handler sees the page the reply belongs to.
        // For example, after a refresh, page goes from 0 to 1 and the request asks for page "1"
        // with size "20".
        page++;
        TaskRequest request = new TaskRequest(getActivity());
        request.setHandler(handler);
        request.getTaskList(page + "", "20", "completed");
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.listTask);
        refreshLayout = view.findViewById(R.id.srComplete);
        emptyView = view.findViewById(R.id.tvComeOn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lookfor_completed, container, false);
        initViews(view);

        adapter = new TaskListAdapter(LookforCompletedFragment.this);
        adapter.showEmployed = true;
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AccountManager.accountModel == null) {
                    MessageAlert.showMessageFor(getActivity(), getString(R.string.please_login), 2000L);
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // Resetting to 0 makes loadNextPage request page 1, which the handler treats as a
                // full replace rather than an append.
                page = 0;
                loadNextPage();
            }
        });

        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_LIST)) {
                        // The spinner stops on every task-list reply, whether it succeeded or
                        // failed.
                        refreshLayout.setRefreshing(false);
                        Result res = (Result)msg.obj;
                        if (res != null && res.getStatus() == 1) {
                            List<TaskListModel> taskList = JSON.parseArray(res.getData(), TaskListModel.class);
                            if (taskList != null && taskList.size() > 0) {
                                if (page == 1) {
                                    adapter.setItems(taskList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // For example, with 20 rows shown and 20 more received, the
                                    // count becomes 40 and the reported range starts at 20.
                                    adapter.appendItems(taskList);
                                    // getItemCount is read after appending, so the page size is
                                    // taken off to report where the inserted items begin.
                                    adapter.notifyItemRangeInserted(adapter.getItemCount() - taskList.size(), taskList.size());
                                }

                                adapter.updateLoadMore(taskList.size());
                            } else {
                                // An empty first page clears stale rows. An empty later page
                                // leaves the list as it is, and the page counter stays advanced.
                                if (page == 1) {
                                    adapter.clearItems();
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            if (adapter.getItemCount() > 0)
                                emptyView.setVisibility(View.GONE);
                            else
                                emptyView.setVisibility(View.VISIBLE);
                        } else {
                            MessageAlert.showMessageFor(getActivity(), "加载已完成列表异常", 2000L);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        page = 0;
                        loadNextPage();
                    }
                }
            };
        }

        // The first page is requested as soon as the view is built, but only while an account is
        // logged in.
        loadNextPage();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Pending replies are dropped and the field is cleared, so the next onCreateView
            // builds a new handler bound to the new views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
