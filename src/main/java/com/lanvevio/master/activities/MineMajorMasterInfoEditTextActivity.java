/*
 * Lets the user edit one text value passed in through the launching Intent, and hands the trimmed
 * result back. onCreate reads the extras and applies them to the views, so initViews must run
 * first or the setters would hit null fields. On save, a blank entry is refused when allowNull is
 * false. Otherwise a changed value is returned under "data" with RESULT_OK, and the activity
 * finishes in both the changed and unchanged cases.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;

import ui.MessageAlert;
import util.DateTextUtils;

public class MineMajorMasterInfoEditTextActivity extends MyAppCompatActivity {

    private TextView saveView;
    private TextView titleView;
    private TextView commentView;
    private ImageButton btnBack;
    private EditText editText;

    private String originalText;

    // 是否允许内容为空
    private boolean allowNull;

    private void initViews() {
        saveView = findViewById(R.id.tvSave);
        titleView = findViewById(R.id.tvTitle);
        commentView = findViewById(R.id.tvComment);
        btnBack = findViewById(R.id.btnBack);
        editText = findViewById(R.id.editText);
    }

    public void setComment(String comment) {
        commentView.setText(comment);
    }

    /**
     * Resolves a string resource id and routes it through setTitleText, so the custom title view
     * shows it.
     */
    @Override
    public void setTitle(int id) {
        setTitleText(getResources().getString(id));
    }

    private void setContent(String content) {
        editText.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_master_info_edit_text);

        initViews();

        Intent intent = getIntent();
        // Missing data, hint and comment extras fall back to the empty string, so originalText is
        // never null for the equals check on save.
        originalText = (intent.getStringExtra("data") == null) ? "" :
                intent.getStringExtra("data");
        setContent(originalText);
        setHint((intent.getStringExtra("hint") == null) ? "" :
                intent.getStringExtra("hint"));
        setComment((intent.getStringExtra("comment") == null) ? "" :
                intent.getStringExtra("comment"));
        // A missing maxLength gives 0, which setMaxLength treats as no limit.
        setMaxLength(intent.getIntExtra("maxLength", 0));
        setSingleLine(intent.getBooleanExtra("singleLine", false));
        setTitleText(intent.getStringExtra("title"));
        // Defaults to true, so a caller must pass false explicitly to forbid an empty value.
        allowNull = intent.getBooleanExtra("allowNull", true);

        // 返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineMajorMasterInfoEditTextActivity.this.finish();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (DateTextUtils.isBlank(text) &&
                        !allowNull) {
                    MessageAlert.showMessage(MineMajorMasterInfoEditTextActivity.this,
                            "内容为空");
                } else {
                    // Compares the untrimmed original to the trimmed input. With original "abc",
                    // typing " abc " counts as unchanged, so no result is set and the caller gets
                    // the activity's default cancelled result.
                    if (!originalText.equals(text.trim())) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("data", editText.getText().toString().trim());
                        setResult(RESULT_OK, resultIntent);
                    }
                    MineMajorMasterInfoEditTextActivity.this.finish();
                }
            }
        });
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setMaxLength(int maxLength) {
        // Zero or a negative value leaves the current filters in place. A positive value replaces
        // them all with one LengthFilter, so 20 caps input at 20 characters.
        if (maxLength > 0) {
            InputFilter[] inputs = new InputFilter[1];
            inputs[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(inputs);
        }
    }

    public void setSingleLine(boolean single) {
        editText.setSingleLine(single);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        editText = findViewById(R.id.editText);
    }

}
