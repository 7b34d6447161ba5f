/*
 * Runs on the thread that LoginLocationCallback starts and, unless that thread has been
 * interrupted, posts a PostLocationRunnable to the activity's handler so the login itself runs on
 * the handler's thread.
 */
package com.lanvevio.master.activities;

import com.lanvevio.master.models.account.LocationModel;

public class LocationRunnable implements Runnable {
    public final LoginLocationCallback loginLocationCallback;
    public final LocationModel locationModel;

    public LocationRunnable(LoginLocationCallback loginLocationCallback, LocationModel locationModel) {
        this.loginLocationCallback = loginLocationCallback;
        this.locationModel = locationModel;
    }

    @Override
    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            loginLocationCallback.loginClickListener.activity.handler.post(new PostLocationRunnable(this));
        }
    }
}
