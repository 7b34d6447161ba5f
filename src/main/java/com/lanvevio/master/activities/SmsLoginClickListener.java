package com.lanvevio.master.activities;

import android.Manifest;
import android.view.View;

import com.lanvevio.master.R;

import api.AccountManager;

import ui.MessageAlert;

import util.DateTextUtils;
import util.LocationHelper;
import util.PermissionUtils;

/**
 * Checks the phone, the code and the agreement checkbox in that order, then logs in with or
 * without a location.
 */
public class SmsLoginClickListener implements View.OnClickListener {
    public final MasterLoginSmsPageActivity activity;

    public SmsLoginClickListener(MasterLoginSmsPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // check items' inputs
        String tel = activity.telInput.getText().toString();
        String code = activity.codeInput.getText().toString();

        // Only the first failing check shows a hint, and nothing is sent. The checks run in order:
        // phone, then code, then agreement.
        if (DateTextUtils.isBlank(tel)) {
            MessageAlert.showResourceMessage(activity, R.string.tel_not_null, 2000L);
            return;
        } else if (DateTextUtils.isBlank(code)) {
            MessageAlert.showResourceMessage(activity, R.string.code_not_null, 2000L);
            return;
        } else if (!activity.confirmCheckBox.isChecked()) {
            // The agreement hint is shown for 800 ms, shorter than the 2000 ms used for the
            // empty-field messages.
            MessageAlert.showMessageFor(activity, activity.getString(R.string.please_read), 800L);
            return;
        }

        // account manager posting its results to the activity's handler
        AccountManager accountManager = new AccountManager(activity);
        accountManager.setHandler(activity.handler);

        // a masked number in the field is replaced by the full number from the intent extra
        String realTel = tel;
        // Uses the same masked-number rule as the verify button. A typed number without '*' is
        // sent as it stands.
        if (!DateTextUtils.isBlank(activity.tel) && tel.contains("*"))
            realTel = activity.tel;

        // otherwise the location is looked up first and sent along with the login
        if (PermissionUtils.indexOfFirstUnmetPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != -1 || PermissionUtils.indexOfFirstUnmetPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != -1) {
            // If either the coarse or the fine location permission is unmet, the login is sent at
            // once with an empty location string and no location request is made.
            accountManager.loginWithSms(realTel, code, "");
        } else {
            // The callback holds the resolved number and the code as final fields. The login that
            // follows the lookup uses these values even if the input fields change in the
            // meantime.
            SmsLoginLocationCallback locationCallback = new SmsLoginLocationCallback(this, accountManager, realTel, code);
            LocationHelper.getInstance(activity).requestLocation(true, locationCallback);
        }
    }
}
