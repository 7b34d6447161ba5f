/*
 * Takes a search keyword and hands it to WorkerOrderAddSearchSelectActivity, together with the
 * "soId" extra received from the opening intent.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

/**
 * 添加师傅：输入关键字搜索，结果在 WorkerOrderAddSearchSelectActivity 中列出并选择（带上 "soId"）。
 */
public class WorkerOrderAddSearchActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_order_add_search);

        ImageButton backButton = findViewById(R.id.btnBack);
        // Final so the click listener can read it.
        final EditText searchEdit = findViewById(R.id.editSearch);
        Button searchButton = findViewById(R.id.btnSearch);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed and may be empty; a missing soId is passed on as null.
                Intent intent = new Intent();
                intent.setClass(WorkerOrderAddSearchActivity.this, WorkerOrderAddSearchSelectActivity.class);
                intent.putExtra("soId", getIntent().getStringExtra("soId"));
                intent.putExtra("keyw", searchEdit.getText().toString().trim());
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so going back from the
                // results skips it.
                finish();
            }
        });
    }
}
