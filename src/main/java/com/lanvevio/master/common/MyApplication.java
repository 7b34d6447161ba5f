/*
 * Tracks each activity of the process from its creation to its destruction in one static list. The
 * list is filled and emptied by lifecycle callbacks registered when the application starts, so
 * finishAllActivities can close whatever is still open. Only the created and destroyed callbacks
 * act.
 */
package com.lanvevio.master.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the activities that are alive, so that all of them can be closed at once.
 */
public class MyApplication extends Application {

    /**
     * Static and shared by all callers. An activity stays here, referenced, until its destroyed
     * callback removes it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static void finishAllActivities() {
        // Loops over a copy, so the list changing meanwhile cannot disturb the loop. Activities
        // already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
