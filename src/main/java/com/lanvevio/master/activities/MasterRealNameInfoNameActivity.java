/*
 * Lets the user set their real name. A save tap sends the trimmed name to AccountManager. On a
 * successful result, the handler updates the in-memory account model and returns RESULT_OK to the
 * caller. The name field carries the trimmed value from the request to the response.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;

import api.AccountManager;

import ui.MessageAlert;

import util.DateTextUtils;

public class MasterRealNameInfoNameActivity extends AppCompatActivity {
    public ImageButton backButton;
    public EditText nameInput;
    public TextView saveView;
    public String name;
    /**
     * Receives the modify-username result on the main thread; onDestroy clears its messages and
     * sets it to null, so results arriving after the page closes are discarded.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_master_real_name_info_name);

        // bind views
        bindViews();

        // listener things
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterRealNameInfoNameActivity.this.finish();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = nameInput.getText().toString();
                // The blank check runs on the untrimmed text, but the value sent and stored is
                // trimmed, e.g. "  abc  " is sent as "abc".
                if(DateTextUtils.isBlank(realName)) {
                    MessageAlert.showResourceMessage(MasterRealNameInfoNameActivity.this, R.string.name_not_null, 2000L);
                    return;
                }

                name = realName.trim();

                AccountManager accountManager = new AccountManager(MasterRealNameInfoNameActivity.this);
                accountManager.setHandler(handler);

                accountManager.modifyUsername(name);
            }
        });

        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_MODIFY_USERNAME)) {
                        Result result = (Result) msg.obj;

                        // A null result is ignored silently; any status other than 1 shows the
                        // server's message for 2000 ms.
                        if(result != null && result.getStatus() == 1) {
                            // modified the name of accountModel in memory
                            AccountManager.accountModel.setUnamed(true);
                            AccountManager.accountModel.setName(name);

                            // back to last page
                            MasterRealNameInfoNameActivity.this.setResult(RESULT_OK);
                            MasterRealNameInfoNameActivity.this.finish();
                        } else if (result != null) {
                            MessageAlert.showMessageFor(MasterRealNameInfoNameActivity.this, result.getMessage(), 2000L);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public final void bindViews() {
        backButton = findViewById(R.id.btnBack);

        nameInput = findViewById(R.id.editUserName);

        saveView = findViewById(R.id.tvSave);
    }
}
