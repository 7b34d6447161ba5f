/*
 * Shows a list screen: a RecyclerView filled by a NewsListAdapter built from this activity alone,
 * plus a back button that finishes it. It extends AppCompatActivity directly rather than the
 * MyAppCompatActivity used by the other screens.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.NewsListAdapter;

public class NewsEvaluateActivity extends AppCompatActivity {
    public RecyclerView listView;
    public NewsListAdapter adapter;
    public ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_evaluate);
        bindViews();
        adapter=new NewsListAdapter(this);
        listView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called after setContentView, since both lookups search the inflated layout.
     */
    public final void bindViews(){
        backButton=findViewById(R.id.btnBack);
        listView=findViewById(R.id.listEvaluate);
    }
}
