/*
 * Performs the location-aware login on the handler's thread: it passes the username, password and
 * AccountManager kept by LoginLocationCallback, with the LocationModel serialized into a JSON
 * string by fastjson as the location argument.
 */
package com.lanvevio.master.activities;

import com.alibaba.fastjson.JSON;

public class PostLocationRunnable implements Runnable {
    public final LocationRunnable locationRunnable;

    public PostLocationRunnable(LocationRunnable locationRunnable) {
        this.locationRunnable = locationRunnable;
    }

    @Override
    public void run() {
        locationRunnable.loginLocationCallback.accountManager.login(locationRunnable.loginLocationCallback.username, locationRunnable.loginLocationCallback.password,
                JSON.toJSONString(locationRunnable.locationModel));
    }
}
