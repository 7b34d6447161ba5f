/*
 * Manages the push settings screen: a switch that registers or unregisters the stored push channel
 * id with the account server, a personalization switch, and a row for choosing the daily time
 * range in which push messages are accepted. Push state lives in default SharedPreferences under
 * "Baidu_Push" (1 registered, -1 unregistered, 0 never set, 2 waiting), and onCreate reads it to
 * set the switch and its label. A tap disables the switch and starts an AccountManager request.
 * The answer reaches the activity's Handler, which saves the new state and enables the switch
 * again. finish() writes the personalization choice back to the account model, to
 * MainActivity.personalize and to preferences.
 */
package com.lanvevio.master.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.controls.SwitchButton;
import com.lanvevio.master.models.Result;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;

import api.AccountManager;
import api.TimeRangeDialog;

import util.LogStore;
import util.DateTextUtils;

public class MineMenuPushActivity extends MyAppCompatActivity {

    //自定义控件
    SwitchButton pushSwitch;
    SwitchButton personalizeSwitch;
    TextView pushText;
    //私有控件
    ViewGroup titlePushLayout;
    ViewGroup noPushLayout;
    ImageView backButton;

    //推送配置
    private boolean pushEnabled = false; //推送状态
    /**
     * pushEnabled above is the state the push switch is meant to show; it flips on every tap and
     * is set back where no request can be sent. pushState holds the raw "Baidu_Push" value and is
     * only read in onCreate, to pick the initial switch state.
     */
    private int pushState;               //不为零表示有设置

    /**
     * Handed to every upload or unbind request, so AccountManager results come back here and are
     * processed on the thread that created it.
     */
    private Handler handler;             //消息处理器

    /**
     * Must run after setContentView and before the state setup and listeners in onCreate, which
     * all use these fields.
     */
    private void initViews() {
        noPushLayout=findViewById(R.id.layoutNoPush);
        titlePushLayout=findViewById(R.id.layoutTitlePush);

        backButton=findViewById(R.id.btnBack);

        pushSwitch=findViewById(R.id.switchPush);
        personalizeSwitch=findViewById(R.id.switchPersonPush);
        pushText=findViewById(R.id.tvPush);

    }

    /**
     * Saves the personalization switch whenever the screen closes, including through the back
     * button. The server side is only touched for a logged-in account (a non-null model with a
     * non-blank token) whose stored flag differs from the switch; fetchPersonalize is called
     * before the model takes the switch value. MainActivity.personalize and the "personalize"
     * preference are written in every case, and commit() writes synchronously.
     */
    @Override
    public void finish(){

        super.finish();
        if (AccountManager.accountModel!=null
                &&!DateTextUtils.isBlank(AccountManager.accountModel.getToken())
                &&AccountManager.accountModel.isPersonalize()!=personalizeSwitch.getChecked()){
            AccountManager accountManager=new AccountManager(MineMenuPushActivity.this);
            accountManager.fetchPersonalize();
            AccountManager.accountModel.setPersonalize(personalizeSwitch.getChecked());
        }
        MainActivity.personalize=personalizeSwitch.getChecked();
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(MineMenuPushActivity.this);
        SharedPreferences.Editor editor=sharedPreferences.edit();

        editor.putBoolean("personalize",personalizeSwitch.getChecked());
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_push);

        initViews();

        // The push title row is shown whenever an account model exists, whether or not it has a
        // token.
        if(AccountManager.accountModel!=null)
            titlePushLayout.setVisibility(View.VISIBLE);
        else
            titlePushLayout.setVisibility(View.GONE);

        // A logged-in account's own flag wins; otherwise the app-wide MainActivity.personalize
        // value seeds the switch, which matches where finish() writes it back.
        if(AccountManager.accountModel!=null&&!DateTextUtils.isBlank(AccountManager.accountModel.getToken())){
            personalizeSwitch.setChecked(AccountManager.accountModel.isPersonalize());
        }else{
            personalizeSwitch.setChecked(MainActivity.personalize);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 处理消息
        if (handler ==null) {
            // The no-argument Handler binds to the looper of the thread running onCreate, which is
            // the main thread, so handleMessage may touch views. Only status 1 changes anything; a
            // null result or any other status leaves the switch disabled and the label as it was.
            handler =new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.UNBIND_BAIDU_PUSH_CHANNEL_ID)) {
                        //取消百度推送id绑定
                        Result result = (Result) msg.obj;
                        if(result != null && result.getStatus() == 1) {
                            SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(MineMenuPushActivity.this);
                            SharedPreferences.Editor editor=sharedPreferences.edit();

                            // -1 marks an explicit unbind, which onCreate treats like 0: switch
                            // off, label push_on.
                            editor.putInt("Baidu_Push", -1);
                            editor.commit();
                            //更新UI
                            pushText.setText(R.string.push_on);
                            pushSwitch.setEnabled(true);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.BAIDU_PUSH_CHANNEL_ID)) {
                        //提交百度推送id
                        Result result = (Result) msg.obj;
                        if(result != null && result.getStatus() == 1) {
                            SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(MineMenuPushActivity.this);
                            SharedPreferences.Editor editor=sharedPreferences.edit();

                            // 1 is the only value that onCreate reads as registered.
                            editor.putInt("Baidu_Push", 1);
                            editor.commit();
                            pushText.setText(R.string.push_off);
                            pushSwitch.setEnabled(true);
                        }
                    }
                }
            };
        }

        // 获取推送配置
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPreferences!=null) {
            pushState=sharedPreferences.getInt("Baidu_Push",0);
            if (pushState==2) {
                // Example: with "Baidu_Start" missing, lastStart is 0, so the difference is the
                // whole current epoch time and the log store is reset. A start 6 minutes ago gives
                // 360000 ms, which is above the 300000 ms limit and also resets; a start 4 minutes
                // ago (240000 ms) does not. Either way the switch stays locked on the waiting
                // label for this screen.
                long lastStart=sharedPreferences.getLong("Baidu_Start",0);
                Date date=new Date();
                //超过5分钟视为重置
                if((date.getTime()-lastStart)>300*1000) {
                    LogStore.getInstance(this).reset();
                }
                // 表示百度推送id在提交或取消
                pushSwitch.setEnabled(false);
                pushText.setText(R.string.push_wait);
                pushSwitch.setChecked(true);
            } else {
                // Every value other than 1 and 2, including 0 and -1, shows push as off.
                if (pushState==1) {
                    pushEnabled=true;
                    pushText.setText(R.string.push_off);
                } else {
                    pushText.setText(R.string.push_on);
                }
                pushSwitch.setEnabled(true);
                pushSwitch.setChecked(pushEnabled);
            }
        }

        pushSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped first, so the branches below act on the requested state, not the current
                // one.
                pushEnabled=!pushEnabled;
                // Stays disabled until a handler result or a no-account branch enables it again,
                // which blocks a second tap while a request is running.
                pushSwitch.setEnabled(false);
                // 提交百度推送id
                if (pushEnabled) {
                    pushText.setText(R.string.push_wait);
                    SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(MineMenuPushActivity.this);
                    if (sharedPreferences!=null) {
                        String channelId=sharedPreferences.getString("Baidu_ChannelId",null);
                        // Without a stored channel id there is nothing to upload, so the log store
                        // is reset instead of making a request; the switch stays locked on the
                        // waiting label while that registration is under way (state 2).
                        if(DateTextUtils.isBlank(channelId)) {
                            //处理异常状态
                            LogStore.getInstance(MainActivity.getMainContext()).reset();
                        }else {
                            // Without a local account no request is sent, and the switch goes back
                            // to off.
                            if (AccountManager.localAccount!=null) {
                                AccountManager accountManager=new AccountManager(MineMenuPushActivity.this);
                                accountManager.setHandler(handler);
                                // Success arrives as BAIDU_PUSH_CHANNEL_ID and stores state 1.
                                accountManager.uploadBaiduChannel(channelId);
                            } else {
                                pushEnabled=false;
                                pushText.setText(R.string.push_on);
                                pushSwitch.setEnabled(true);
                            }
                        }
                    }
                } else { // 取消百度推送id
                    // Success arrives as UNBIND_BAIDU_PUSH_CHANNEL_ID and stores -1.
                    if (AccountManager.localAccount!=null) {
                        AccountManager accountManager=new AccountManager(MineMenuPushActivity.this);
                        accountManager.setHandler(handler);
                        accountManager.unbindBaiduPush();
                    } else {
                        pushEnabled=true;
                        pushSwitch.setEnabled(true);
                    }
                }
                // The switch is forced to the desired state, whatever the outcome of the
                // request.
                pushSwitch.setChecked(pushEnabled);
            }
        });


        // Opens a range picker preloaded with the saved range, which defaults to 0:00 through
        // 23:59 when nothing was saved.
        noPushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int startHour=0;
                int startMin=0;
                int endHour=23;
                int endMin=59;
                SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(MineMenuPushActivity.this);
                if(sharedPreferences!=null) {
                    startHour = sharedPreferences.getInt("startHour", 0);
                    startMin = sharedPreferences.getInt("startMin", 0);
                    endHour = sharedPreferences.getInt("endHour", 23);
                    endMin = sharedPreferences.getInt("endMin", 59);
                }

                TimeRangeDialog timeRangeDialog=new TimeRangeDialog(MineMenuPushActivity.this, new TimeRangeDialog.TimeRangeListener() {
                    @Override
                    public void onRangeSet(int startHour, int startMin, int endHour, int endMin) {

                        // The listener's parameters shadow the outer locals, so the dialog's
                        // chosen values are the ones applied and saved. MiPushClient.setAcceptTime
                        // gets them first, with a null callback. Then the same four keys read
                        // above are committed, so the next opening starts from this range.
                        MiPushClient.setAcceptTime(MineMenuPushActivity.this, startHour, startMin, endHour, endMin, null);
                        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(MineMenuPushActivity.this);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putInt("startHour",startHour);
                        editor.putInt("startMin",startMin);
                        editor.putInt("endHour",endHour);
                        editor.putInt("endMin",endMin);
                        editor.commit();
                    }

                    // Cancelling leaves both the push SDK setting and the stored range unchanged.
                    @Override
                    public void cancel() {

                    }
                },startHour,startMin,endHour,endMin);

                timeRangeDialog.show();
            }
        });

    }

}
