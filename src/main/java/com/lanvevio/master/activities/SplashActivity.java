/*
 * Shows a splash screen and then opens MainActivity, gated by a privacy-consent dialog on first
 * launch. onCreate reads the "isFirstStart" preference. If it is unset, the dialog is shown and no
 * timer runs. Otherwise a background thread waits two seconds and then posts the navigation to the
 * main thread. Tapping the splash image skips the wait. The overridden finish interrupts the
 * waiting thread so MainActivity is not launched a second time.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.common.MyApplication;

public class SplashActivity extends MyAppCompatActivity {

    /**
     * Set only on the non-first-launch path and cleared by finish, so its nullness also tells the
     * click handler whether skipping is allowed.
     */
    public Thread thread;
    public SharedPreferences preferences;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView ivSplash = findViewById(R.id.ivSplash);
        // Created on the main thread inside onCreate, so runnables posted to it run on the UI
        // thread where finish and startActivity belong.
        handler = new Handler();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the key has never been written, which is what makes a fresh
        // install show the dialog.
        boolean isFirst = preferences.getBoolean("isFirstStart", true);//判断是否是第一次启动App
        if (isFirst) {//第一次启动
            showPrivacyDialog();
        } else {
            //隐私政策早已同意，直接进入正常流程
            thread = new Thread(new Runnable() {//开启子线程，此处sleep 2秒
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        // Sleep throws if interrupted while waiting, but an interrupt arriving
                        // just after it returns is only caught by this check.
                        if (!Thread.currentThread().isInterrupted()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SplashActivity.this.finish();
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, MainActivity.class);
                                    // The "data" bundle from the launching intent is passed on to
                                    // MainActivity only if present; otherwise MainActivity starts
                                    // with no extras.
                                    if (SplashActivity.this.getIntent() != null) {
                                        Bundle bundle = SplashActivity.this.getIntent().getBundleExtra("data");
                                        if (bundle != null) {
                                            intent.putExtra("data", bundle);
                                        }
                                    }
                                    SplashActivity.this.startActivity(intent);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

        ivSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止两次点击
                view.setEnabled(false);
                // On first launch thread is null, so tapping the image does nothing while the
                // dialog is showing; after finish nulls it, later taps are ignored too.
                if (thread != null) {
                    SplashActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                }
            }
        });
    }

    public final void showPrivacyDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setCancelable(false);// 点击空白地方、返回键都不会导致dialog消失
        sweetAlertDialog.setTitleText("欢迎使用安家师傅！");
        TextView textView = new TextView(this);
        SpannableString spannableString = new SpannableString("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了更好的向你提供服务,我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。\n您可以通过阅读《用户须知和使用协议》和《隐私政策》了解详细信息。如果你同意，请点击下面按钮开始接受我们的提供的服务。");
        // Span bounds are character offsets into the string above; changing the text means
        // recomputing them, or the wrong characters become clickable.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, GeneralAgreementActivity.class);
                intent.putExtra("name", "useAccess");
                SplashActivity.this.startActivity(intent);
            }
        }, 89, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, GeneralAgreementActivity.class);
                intent.putExtra("name", "privacy");
                SplashActivity.this.startActivity(intent);
            }
        }, 101, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans render but never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        sweetAlertDialog.setCustomView(textView);
        sweetAlertDialog.setConfirmText(getString(R.string.agree_accept));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // commit writes synchronously, so the flag is stored before this activity finishes
                // and the next launch takes the timed path.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstStart", false);
                editor.commit();

                sweetAlertDialog.dismiss();
                SplashActivity.this.finish();
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
            }
        });
        sweetAlertDialog.setCancelText(getString(R.string.disagree));
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The flag is not written here, so the dialog appears again on the next launch.
                MyApplication.finishAllActivities();
            }
        });
        sweetAlertDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Interrupting the sleeping thread makes it exit through the InterruptedException branch
        // without posting a second navigation. The timer only stops when finish is called, so
        // moving this activity to the background does not stop it.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }
    }
}
