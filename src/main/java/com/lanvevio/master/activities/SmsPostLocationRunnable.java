/*
 * Sends the SMS login request, passing the phone number and code held by the location runnable's
 * callback along with its model serialized as a JSON string.
 */
package com.lanvevio.master.activities;

import com.alibaba.fastjson.JSON;

public class SmsPostLocationRunnable implements Runnable {
    public final SmsLocationRunnable locationRunnable;

    public SmsPostLocationRunnable(SmsLocationRunnable locationRunnable) {
        this.locationRunnable = locationRunnable;
    }

    @Override
    public void run() {
        locationRunnable.locationCallback
                .accountManager
                .loginWithSms(
                        locationRunnable.locationCallback.tel,
                        locationRunnable.locationCallback.code,
                        JSON.toJSONString(locationRunnable.model)
                );
    }
}
