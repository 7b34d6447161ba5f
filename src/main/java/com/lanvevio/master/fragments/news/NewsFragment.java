/*
 * Shows the current account's message groups in a RecyclerView. When the view is built, and again
 * on each resume, it asks AccountManager.statusCache to send the group list to a Handler owned by
 * this fragment. That Handler puts the received list into NewsListAdapter. Nothing is requested
 * while no account is logged in.
 */
package com.lanvevio.master.fragments.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import api.AccountManager;
import api.MessageDb;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.NewsListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.message.MsgUQueryModel;

import java.util.List;

/**
 * @description: 消息界面
 **/
public class NewsFragment extends Fragment {
    private List<MsgUQueryModel> messages;
    private RecyclerView recyclerView;
    private NewsListAdapter adapter;

    /**
     * Created once per fragment instance and kept when the view is rebuilt. It reads the adapter
     * field when a message arrives, so it updates the adapter built by the most recent
     * onCreateView.
     */
    private Handler handler;

    public NewsFragment() {

    }

    public NewsFragment(List<MsgUQueryModel> messages)
    {
        this.messages = messages;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.listMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        initViews(view);

        adapter = new NewsListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_GROUP_LIST)) {
                        List<MsgUQueryModel> groups = (List<MsgUQueryModel>)msg.obj;
                        // A null or empty list is ignored, so rows already shown stay on screen
                        // instead of being cleared.
                        if (groups != null && groups.size() > 0) {
                            adapter.setMessages(groups);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };
        }


        // Skipped when there is no account or no cache yet. onResume runs after this, creates the
        // cache when an account exists, and sends the request then.
        if (AccountManager.accountModel != null && AccountManager.statusCache != null)
            AccountManager.statusCache.sendGroupList(handler);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AccountManager.accountModel != null && handler != null) {
            if (AccountManager.statusCache == null) {
                AccountManager.statusCache = new MessageDb(getContext(), AccountManager.accountModel != null ? AccountManager.accountModel.getMsgUser() : "anonymous");
                AccountManager.statusCache.dispose();
            }
            AccountManager.statusCache.sendGroupList(handler);
        }
        // Clicks on the list are turned back on every time the fragment returns to the foreground.
        adapter.setClickable(true);
    }
}
