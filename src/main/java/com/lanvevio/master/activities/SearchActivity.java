/*
 * Sets up a search screen: the search view opens already in editing mode and returns to it when
 * tapped, and the back button closes the screen.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

public class SearchActivity extends MyAppCompatActivity {
    public ImageButton backButton;
    public RecyclerView resultList;
    public SearchView searchView;

    public final void bindViews()
    {
        backButton = findViewById(R.id.btnBack);
        resultList = findViewById(R.id.listTask);
        searchView = findViewById(R.id.svSearch);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bindViews();
        backButton.setOnClickListener((view)->{
            finish();
        });
        //为编辑状态
        searchView.setIconified(false);
        // A tap expands the view back into editing mode if it was collapsed.
        searchView.setOnClickListener((view)->{
            searchView.setIconified(false);
        });
    }
}
