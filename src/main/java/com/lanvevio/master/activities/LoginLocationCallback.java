/*
 * Carries the AccountManager, username and password from LoginClickListener until LocationHelper
 * reports back. callback() reads the location that LocationHelper holds and starts a new thread
 * running LocationRunnable with it, storing that thread in the activity's loginThread field.
 */
package com.lanvevio.master.activities;

import api.AccountManager;

import com.lanvevio.master.models.account.LocationModel;

import util.LocationHelper;

public class LoginLocationCallback implements LocationHelper.LocationCallback {
    public final LoginClickListener loginClickListener;
    public final AccountManager accountManager;
    public final String username;
    public final String password;

    public LoginLocationCallback(LoginClickListener loginClickListener, AccountManager accountManager, String username, String password) {
        this.loginClickListener = loginClickListener;
        this.accountManager = accountManager;
        this.username = username;
        this.password = password;
    }

    @Override
    public void callback() {
        LocationModel location = LocationHelper.getLocation();
        loginClickListener.activity.loginThread = new Thread(new LocationRunnable(this, location));
        loginClickListener.activity.loginThread.start();
    }
}
