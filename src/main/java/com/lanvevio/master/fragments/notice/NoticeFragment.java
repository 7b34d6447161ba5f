/*
 * Shows the notice and evaluation entries of the message screen and keeps an unread badge for
 * system notices. Tapping the notice entry opens NewsNoticeActivity and resets the badge to zero;
 * tapping the evaluation entry opens NewsEvaluateActivity. A broadcast receiver lives from
 * onCreateView to onDestroyView. It raises the badge by one for each incoming message, unless the
 * notice screen is already on top. Pull to refresh loads nothing and only stops the spinner.
 */
package com.lanvevio.master.fragments.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.NewsEvaluateActivity;
import com.lanvevio.master.activities.NewsNoticeActivity;
import com.lanvevio.master.controls.NewsUnreadBtnControl;
import com.lanvevio.master.models.message.MsgBaseModel;
import util.ActivityChecker;

/**
 * @description: 通知消息界面
 **/
public class NoticeFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private ViewGroup noticeLayout;
    private ViewGroup evaluateLayout;
    private NewsUnreadBtnControl unreadBtn;

    /**
     * Registered against the fragment's context in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;

    private void initViews(View view) {

        noticeLayout = view.findViewById(R.id.layoutNotice);
        evaluateLayout = view.findViewById(R.id.layoutEvaluate);

        refreshLayout = view.findViewById(R.id.srNews);
        unreadBtn = view.findViewById(R.id.unCount);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        initViews(view);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No data is reloaded here. The spinner is stopped straight away so the gesture
                // does not leave it running.
                refreshLayout.setRefreshing(false);
            }
        });

        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a second tap cannot start the activity twice. onResume enables it
                // again when the user comes back.
                view.setEnabled(false);
                Intent i = new Intent();
                i.setClass(NoticeFragment.this.getActivity(), NewsNoticeActivity.class);
                startActivity(i);
                // Opening the notice screen counts as reading the notices, so the badge goes back
                // to zero at once.
                unreadBtn.setUnread(0);
            }
        });

        evaluateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(NoticeFragment.this.getActivity(), NewsEvaluateActivity.class);
                startActivity(i);
            }
        });

        //未读通知
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // 如果通知界面打开就不提示红点
                if (!ActivityChecker.isActivityOnTop(getContext(), context.getPackageName(), NewsNoticeActivity.class.getName())) {
                    // Only intents that carry a serialized message under newMsg raise the badge.
                    // For example, with a badge of 3, one such broadcast makes it 4.
                    MsgBaseModel nmsg = (MsgBaseModel)intent.getSerializableExtra("newMsg");
                    if (nmsg != null) {
                        int unreadNum = unreadBtn.getUnread();
                        unreadBtn.setUnread(unreadNum + 1);
                    }
                }
            }
        };

        // Registered as not exported, so other apps cannot deliver this action to it.
        // onDestroyView unregisters it through the same context.
        ContextCompat.registerReceiver(getContext(), receiver, new IntentFilter("COM.BOBO.MASTER.MSG.SYSTEMMSG"), ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, each rebuild of the view would leave one more receiver registered. The old
        // receivers would keep updating a badge that is no longer shown.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        noticeLayout.setEnabled(true);
    }

}
