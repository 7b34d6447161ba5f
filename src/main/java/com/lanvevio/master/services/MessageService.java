/*
 * Polls for new messages for as long as the service lives: onCreate starts a PollThread that,
 * every 2.5 seconds, asynchronously requests the signed-in account's new messages, saves returned
 * senders to the account's message cache, and posts one notification per sender with messages. The
 * loop checks only the running flag, which onDestroy clears before interrupting the thread's
 * sleep.
 */
package com.lanvevio.master.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.activities.MessageServiceActivity;
import com.lanvevio.master.activities.NewsMessageDetailActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.message.MsgBaseModel;
import com.lanvevio.master.models.message.MsgUQueryModel;

import api.AccountManager;
import api.MessageDb;
import app.config.AppConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.ActivityChecker;
import util.NotificationBuilder;

public class MessageService extends Service {

    public PollThread thread;

    public OkHttpClient httpClient;

    public boolean running = true;

    public int interval = 10;

    /**
     * Returning null means clients cannot bind; the service is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new PollThread();
        thread.start();
    }

    /**
     * running is cleared before the interrupt so that, once the interrupted sleep throws, the loop
     * ends at its next check; one more request may still be sent on the way back to that check.
     */
    @Override
    public void onDestroy() {
        running = false;
        if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    // Polls the server for new messages and posts a notification for each sender.
    public class PollThread extends Thread {

        @Override
        public void run() {
            super.run();

            // The client is built on the poll thread, not in onCreate, and is stored in the shared
            // field before any request uses it.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(60, TimeUnit.SECONDS);
            httpClient = builder.build();

            while (running) {
                try {
                    // Sleeping first means the first request goes out about 2.5 s after start; the
                    // interrupt from onDestroy lands here and is only logged.
                    Thread.sleep(2500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // No signed-in account: skip this round and try again after the next sleep.
                if (AccountManager.localAccount == null) {
                    continue;
                }
                String url = AppConfig.messageUrl + AccountManager.localAccount.getToken();

                // enqueue returns at once, so the loop does not wait for a reply; with slow
                // replies several requests can be in flight together.
                httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {

                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        Result result = JSON.parseObject(response.body().string(), Result.class);
                        if (result != null && result.getStatus() == 1) {
                            List<MsgUQueryModel> senders = JSON.parseArray(result.getData(), MsgUQueryModel.class);
                            if (senders != null) {
                                MessageDb cache = AccountManager.statusCache;
                                if (cache != null) {
                                    // Saved before the on-top check below, so messages are stored
                                    // even when no notification is shown.
                                    cache.saveIncomingMessages(senders);
                                    // No notifications while the message detail screen is showing
                                    if (ActivityChecker.isActivityOnTop(MessageService.this, getPackageName(), NewsMessageDetailActivity.class.getName())) {
                                        return;
                                    }
                                    for (int i = 0; i < senders.size(); i++) {
                                        if (senders.get(i).getMsgs() != null && !senders.get(i).getMsgs().isEmpty()) {
                                            String info = "";
                                            int msgsize = senders.get(i).getMsgs().size();
                                            if (msgsize > 1) {
                                                info = "您收到多条来自 " + senders.get(i).getFromNick() + " 的消息！";
                                            } else {
                                                MsgBaseModel msgBaseModel = senders.get(i).getMsgs().get(msgsize - 1);
                                                if (msgBaseModel.getType().equals("I")) {
                                                    info = "您收到一条来自 " + senders.get(i).getFromNick() + " 的图片消息！";
                                                } else if (msgBaseModel.getType().equals("V")) {
                                                    info = "您收到一条来自 " + senders.get(i).getFromNick() + " 的语音消息！";
                                                } else {
                                                    info = senders.get(i).getFromNick() + "：" + msgBaseModel.getText();
                                                }
                                            }

                                            String title = "";
                                            Bundle bundle = new Bundle();
                                            int index;
                                            // Senders of type S get index 3 with the
                                            // platform-notice title, all others index 2; the same
                                            // number becomes both the notification id and the
                                            // frag_index extra, so the id is shared by every
                                            // sender of that kind rather than per sender.
                                            if (senders.get(i).getFromType().equals("S")) {
                                                index = 3;
                                                title = "平台通知";
                                            } else {
                                                index = 2;
                                                title = "消息";
                                            }
                                            bundle.putInt("frag_index", index);
                                            NotificationBuilder.with(MessageService.this).id(index + "").title(title).content(info).autoCancel(true).target(MessageServiceActivity.class).extras(bundle).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
