/*
 * Lists tasks waiting to be taken, in pages of 20, with pull to refresh. loadNextPage advances the
 * page counter and calls TaskRequest.getAirTaskList. The reply arrives as an AIR_TASK_LIST message
 * to a static Handler, which replaces the list on page 1, appends on later pages and shows or
 * hides the empty-state text. Loading starts from a pull gesture, a REFRESH message to the
 * Handler, or a call to loadNextPage.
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
 * 待接单任务列表
 */
public class LookforWaitGrabFragment extends Fragment {
    /**
     * Number of the last page requested. 0 means none yet, so the next load fetches page 1.
     */
    private int page = 0;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TaskListAdapter adapter = null;
    private TextView emptyView;

    public LookforWaitGrabFragment() {
        // Required empty public constructor
    }

    /**
     * Static, so all instances of this class share it. It is created only when null and updates
     * the views of the instance that created it.
     */
    private static Handler handler = null;

    public static LookforWaitGrabFragment newInstance() {
        return new LookforWaitGrabFragment();
    }

    public void loadNextPage()
    {
        // With no logged-in account nothing is requested and page does not change.
        if (AccountManager.accountModel == null) return;

        // Incremented before the request so the handler can tell page 1, which replaces the list,
        // from later pages, which append to it.
        page++;
        TaskRequest request = new TaskRequest(getActivity());
        request.setHandler(handler);
        request.getAirTaskList(page + "", "20");
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.listTask);
        refreshLayout = view.findViewById(R.id.srWaitGrab);
        emptyView = view.findViewById(R.id.tvWait);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lookfor_wait_grab, container, false);
        initViews(view);

        adapter = new TaskListAdapter(LookforWaitGrabFragment.this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When logged out no reply will arrive to stop the spinner, so it is stopped here.
                if (AccountManager.accountModel == null) {
                    MessageAlert.showMessageFor(getActivity(), getString(R.string.please_login), 2000L);
                    refreshLayout.setRefreshing(false);
                    return;
                }

                page = 0;
                loadNextPage();
            }
        });

        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.AIR_TASK_LIST)) {
                        // The spinner stops on every reply of this kind, including failed ones.
                        refreshLayout.setRefreshing(false);
                        Result res = (Result)msg.obj;
                        if (res != null && res.getStatus() == 1) {
                            List<TaskListModel> taskList = JSON.parseArray(res.getData(), TaskListModel.class);
                            if (taskList != null && taskList.size() > 0) {
                                if (page == 1) {
                                    adapter.setItems(taskList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // For example, with 40 rows shown and 15 received, the count
                                    // becomes 55 and positions 40 to 54 are reported as inserted.
                                    adapter.appendItems(taskList);
                                    // The start position is the count before appending, the first
                                    // inserted item.
                                    adapter.notifyItemRangeInserted(adapter.getItemCount() - taskList.size(), taskList.size());
                                }

                                adapter.updateLoadMore(taskList.size());
                            } else {
                                // Only an empty first page clears the rows. An empty later page
                                // keeps what is shown.
                                if (page == 1) {
                                    adapter.clearItems();
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // Checked after every successful reply, so rows kept from earlier
                            // pages keep the empty text hidden.
                            if (adapter.getItemCount() > 0)
                                emptyView.setVisibility(View.GONE);
                            else
                                emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // A null result or a status other than 1 is reported here and leaves
                            // the list unchanged.
                            MessageAlert.showMessageFor(getActivity(), "加载待接单列表异常", 2000L);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        page = 0;
                        loadNextPage();
                    }
                }
            };
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Dropping queued messages and clearing the field means the next onCreateView creates
            // a fresh handler tied to the new views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
