/*
 * Shows system notices in a RecyclerView with the newest at the bottom. History is requested one
 * page at a time through AccountManager.infoCache, which is bound to messageHandler under key "0".
 * MSG_HISTORY replies replace the list for page 1 and insert older pages at the top, while
 * MSG_SINGLE replies and a non-exported broadcast receiver append new messages at the bottom. Back
 * opens MainActivity first when the check says it isn't on top.
 */
package com.lanvevio.master.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.NewsNoticeListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.message.MsgBaseModel;

import java.util.List;

import api.AccountManager;

import util.ActivityChecker;
import util.ToastUtils;

public class NewsNoticeActivity extends MyAppCompatActivity {
    public RecyclerView noticeList;
    public Handler messageHandler;
    /**
     * The last page requested; requestHistory pre-increments it, so the first request after the
     * reset in onCreate is page 1, which the handler treats as a full replacement.
     */
    public int historyPage=0;
    public BroadcastReceiver newMessageReceiver;
    public ImageButton backButton;

    public final void bindViews()
    {
        noticeList = findViewById(R.id.listNotice);
        backButton = findViewById(R.id.btnBack);
    }

    public void requestHistory()
    {
        // No request is sent and historyPage stays unchanged when no account is loaded.
        if(AccountManager.accountModel!=null)
        {
            AccountManager.infoCache.sendSystemHistory(++historyPage);//请求下一页
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_notice);
        bindViews();
        NewsNoticeListAdapter noticeAdapter=new NewsNoticeListAdapter(this);
        noticeList.setAdapter(noticeAdapter);
        noticeList.scrollToPosition(noticeAdapter.getItemCount()-1);
        backButton.setOnClickListener((view)->{
            // When the check fails, MainActivity is started before this screen finishes, so back
            // leads to the main screen.
            if (!ActivityChecker.isActivityOnTop(NewsNoticeActivity.this, MainActivity.getMainContext().getOpPackageName())) {
                Intent intent = new Intent();
                intent.setClass(NewsNoticeActivity.this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        });
        if(messageHandler==null)
        {
            messageHandler=new Handler()
            {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if(msg.what== HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_HISTORY))
                    {
                        String json=(String)msg.obj;
                        List<MsgBaseModel> list=JSON.parseArray(json, MsgBaseModel.class);
                        if(list!=null&&list.size()>0)
                        {
                            try {
                                // Page 1 replaces the list and scrolls to the newest item; later
                                // pages are older messages added at the front, hence the insert
                                // range starting at 0.
                                if(historyPage==1) {
                                    noticeAdapter.setMessages(list);
                                    // Notifications are posted, so they run after this message has
                                    // been handled on the same thread.
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            noticeAdapter.notifyDataSetChanged();
                                            noticeList.scrollToPosition(noticeAdapter.getItemCount() - 1);
                                        }
                                    });
                                }
                                else
                                {
                                    noticeAdapter.addMessages(list,true);
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            noticeAdapter.notifyItemRangeInserted(0,list.size());
                                        }
                                    });

                                }
                                // The adapter receives the page size to decide whether more
                                // history can load.
                                noticeAdapter.setCanLoadMore(list.size());
                            }
                            catch (Exception e)
                            {
                                // Any failure while updating the adapter is shown as a
                                // three-second toast rather than rethrown.
                                ToastUtils.showToastWithDuration(NewsNoticeActivity.this,e.getMessage(),3000);
                            }
                        }
                    }
                    else if(msg.what== HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_SINGLE))//推送消息
                    {
                        String json=(String)msg.obj;
                        List<MsgBaseModel> list=JSON.parseArray(json, MsgBaseModel.class);
                        if(list!=null&&list.size()>0)
                        {
                            noticeAdapter.addMessages(list,false);
                            // The new items were appended, so they start at the count before the add.
                            noticeAdapter.notifyItemRangeInserted(noticeAdapter.getItemCount() - list.size(),list.size());
                            // canScrollVertically(1) is false only at the bottom, so the list
                            // follows new messages only when the user is already there.
                            if(!noticeList.canScrollVertically(1))
                            {
                                noticeList.scrollToPosition(noticeAdapter.getItemCount()-1);
                            }
                        }
                    }
                }
            };
        }
        // Binding comes before the first request so the page-1 reply reaches this handler;
        // resetting historyPage to 0 makes that request page 1.
        AccountManager.infoCache.bind("0",messageHandler);
        historyPage=0;
        requestHistory();
        //注册新消息的接收器
        newMessageReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects a serializable MsgBaseModel under "newMsg"; broadcasts without one are
                // ignored.
                MsgBaseModel msg=(MsgBaseModel) intent.getSerializableExtra("newMsg");
                if(msg!=null)
                {
                    noticeAdapter.addMessage(msg);
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            noticeAdapter.notifyItemRangeInserted(noticeAdapter.getItemCount(),1);
                        }
                    });
                    noticeList.scrollToPosition(noticeAdapter.getItemCount()-1);
                }
            }
        };
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, newMessageReceiver, new IntentFilter("COM.BOBO.MASTER.MSG.SYSTEMMSG"), ContextCompat.RECEIVER_NOT_EXPORTED);//注册
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(newMessageReceiver);
        super.onDestroy();
    }
}
