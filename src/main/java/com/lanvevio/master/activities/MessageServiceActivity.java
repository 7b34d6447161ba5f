/*
 * Has no layout of its own. It routes a notification tap to MainActivity, either switching the
 * live instance's tab directly or passing the index in a "data" bundle to a new instance, then
 * finishes.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;

import com.lanvevio.master.common.MyAppCompatActivity;

/**
 * 通知的目标：打开 MainActivity 并切到 "frag_index" 指定的页（2 消息，3 通知），然后自己关闭。
 */
public class MessageServiceActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing; the value is passed on unchanged.
        int fragIndex = getIntent().getIntExtra("frag_index", -1);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (MainActivity.appContext instanceof MainActivity && !((MainActivity) MainActivity.appContext).isDestroyed()) {
            // 已在运行：带到前台后直接切页
            startActivity(intent);
            ((MainActivity) MainActivity.appContext).selectTab(fragIndex);
        } else {
            Bundle data = new Bundle();
            data.putInt("frag_index", fragIndex);
            intent.putExtra("data", data);
            startActivity(intent);
        }
        finish();
    }
}
