/*
 * Carries a looked-up location from the background thread started by SmsLoginLocationCallback to
 * the login screen's handler, so the login step runs on that handler's thread.
 */
package com.lanvevio.master.activities;

import com.lanvevio.master.models.account.LocationModel;

public class SmsLocationRunnable implements Runnable {
    public final SmsLoginLocationCallback locationCallback;
    public final LocationModel model;

    public SmsLocationRunnable(SmsLoginLocationCallback locationCallback, LocationModel model) {
        this.locationCallback = locationCallback;
        this.model = model;
    }

    @Override
    public void run() {
        // An interrupted thread posts nothing.
        if (!Thread.currentThread().isInterrupted()) {
            // hand the login call over to the activity's handler
            locationCallback.loginClickListener.activity.handler.post(new SmsPostLocationRunnable(this));
        }
    }
}
