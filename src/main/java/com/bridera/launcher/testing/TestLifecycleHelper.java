package com.bridera.launcher.testing;

import android.app.Activity;
import android.content.Context;

import com.bridera.support.util.Logger;

/**
 * Debug builds only (BuildFlags.DEBUG): logs the lifecycle steps of the activities that report to
 * it, so a test run can follow them.
 */
public class TestLifecycleHelper {

    private static final String TAG = "TestLifecycle";
    private static TestLifecycleHelper sInstance;

    public static synchronized TestLifecycleHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TestLifecycleHelper();
        }
        return sInstance;
    }

    public void onActivityCreated(Activity activity) {
        Logger.debug(TAG, "created " + activity.getClass().getSimpleName());
    }

    public void onActivityResumed(Activity activity) {
        Logger.debug(TAG, "resumed " + activity.getClass().getSimpleName());
    }

    public void onActivityPaused(Activity activity) {
        Logger.debug(TAG, "paused " + activity.getClass().getSimpleName());
    }
}
