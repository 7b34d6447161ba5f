/*
 * Sets up the help screen's click handlers. The back button closes the screen, each of six entries
 * opens MineMenuCommonWebActivity with its own "style" extra, and the feedback entry opens
 * MineMenuHelpProblemActivity.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

/**
 * 帮助中心：常见问题各打开 MineMenuCommonWebActivity 的一个 "style" 页面，问题反馈打开 MineMenuHelpProblemActivity。
 */
public class MineMenuHelpActivity extends MyAppCompatActivity {

    /**
     * Paired by index with HELP_STYLES, so both arrays must keep the same length and order; index
     * 4, layoutHelpWorking, maps to "working".
     */
    private static final int[] HELP_LAYOUTS = {R.id.layoutHelp1, R.id.layoutHelp2, R.id.layoutHelp3,
            R.id.layoutHelp4, R.id.layoutHelpWorking, R.id.layoutHelpService};
    private static final String[] HELP_STYLES = {"help1", "help2", "help3", "help4", "working", "service"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_menu_help);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loop length comes from HELP_LAYOUTS, so a shorter HELP_STYLES would throw
        // ArrayIndexOutOfBoundsException while the screen is being created.
        for (int i = 0; i < HELP_LAYOUTS.length; i++) {
            // Copied into a final local on each pass, so each listener keeps its own style.
            final String style = HELP_STYLES[i];
            findViewById(HELP_LAYOUTS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MineMenuHelpActivity.this, MineMenuCommonWebActivity.class);
                    intent.putExtra("style", style);
                    startActivity(intent);
                }
            });
        }

        findViewById(R.id.layoutProblem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineMenuHelpActivity.this, MineMenuHelpProblemActivity.class);
                startActivity(intent);
            }
        });
    }
}
