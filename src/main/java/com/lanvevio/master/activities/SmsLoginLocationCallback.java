/*
 * Receives the location result for an SMS login. It keeps the listener, account manager, phone
 * number and code, and when called it reads the stored location and starts a new thread running
 * SmsLocationRunnable.
 */
package com.lanvevio.master.activities;

import com.lanvevio.master.models.account.LocationModel;

import api.AccountManager;

import util.LocationHelper;

public class SmsLoginLocationCallback implements LocationHelper.LocationCallback {
    public final SmsLoginClickListener loginClickListener;
    public final AccountManager accountManager;
    public final String tel;
    public final String code;

    public SmsLoginLocationCallback(SmsLoginClickListener loginClickListener, AccountManager accountManager, String tel, String code) {
        this.loginClickListener = loginClickListener;
        this.accountManager = accountManager;
        this.tel = tel;
        this.code = code;
    }

    @Override
    public void callback() {
        LocationModel model = LocationHelper.getLocation();
        // Stored on the activity, replacing any earlier thread reference, so the activity can
        // reach it.
        loginClickListener.activity.thread = new Thread(new SmsLocationRunnable(this, model));
        loginClickListener.activity.thread.start();
    }
}
