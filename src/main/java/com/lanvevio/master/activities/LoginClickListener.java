/*
 * Validates and starts a password login when the login button is tapped. A blank username, a blank
 * password or an unticked agreement box each shows its own message and stops the login, checked in
 * that order. After that the button is made unclickable and an AccountManager is built that
 * replies to the activity's handler. If PermissionUtils returns -1 for both the coarse and the
 * fine location permission, the login waits for LocationHelper and continues through
 * LoginLocationCallback; otherwise it is sent at once with an empty location string.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.view.View;

import api.AccountManager;

import com.lanvevio.master.R;

import ui.MessageAlert;

import util.DateTextUtils;
import util.LocationHelper;
import util.PermissionUtils;

public class LoginClickListener implements View.OnClickListener {
    public final MasterLoginPwdPageActivity activity;

    public LoginClickListener(MasterLoginPwdPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String username = activity.etUser.getText().toString();
        String password = activity.etPwd.getText().toString();
        if (DateTextUtils.isBlank(username)) {
            MessageAlert.showResourceMessage(activity, R.string.name_not_null, 2000L);
            return;
        }
        if (DateTextUtils.isBlank(password)) {
            MessageAlert.showResourceMessage(activity, R.string.pwd_not_null, 2000L);
            return;
        }

        if (!activity.cbConfirm.isChecked()) {
            MessageAlert.showMessageFor(activity, activity.getString(R.string.please_read), 800L);
            return;
        }

        //登陆按钮不可重点
        activity.btnLogin.setClickable(false);

        // The button becomes clickable again only in the handler's ACCOUNT_LOGIN branch, when the
        // reply arrives.
        final AccountManager accountManager = new AccountManager(activity);
        accountManager.setHandler(activity.handler);

        if (PermissionUtils.indexOfFirstUnmetPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == -1
                && PermissionUtils.indexOfFirstUnmetPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
            LoginLocationCallback callback = new LoginLocationCallback(this, accountManager, username, password);
            LocationHelper.getInstance(activity)
                    .requestLocation(true, callback);
        } else {
            accountManager.login(username, password, "");
        }
    }
}
