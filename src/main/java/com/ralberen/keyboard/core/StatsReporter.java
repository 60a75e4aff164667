package com.ralberen.keyboard.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Login on behalf of a screen: checkLogin opens the login screen and, when the asking screen is
 * back in front, tells its callback whether the user is now logged in. release drops a pending
 * callback (the screen is going away).
 */
public class StatsReporter {

    private static final StatsReporter INSTANCE = new StatsReporter();

    private Activity pendingActivity;
    private LoginCallback pendingCallback;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    private StatsReporter() {
    }

    /**
     * Answers at once when logged in; otherwise opens the login screen (fromWhere, needActive as
     * LoginHelper.startLogin takes them) and answers when the activity resumes.
     */
    public void checkLogin(Activity activity, String fromWhere, int needActive, LoginCallback callback) {
        if (LoginHelper.isLogin(activity)) {
            callback.onResult(true);
            return;
        }
        release();
        pendingActivity = activity;
        pendingCallback = callback;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            private boolean left;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == pendingActivity) {
                    left = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == pendingActivity && left) {
                    LoginCallback answer = pendingCallback;
                    release();
                    if (answer != null) {
                        answer.onResult(LoginHelper.isLogin(a));
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        LoginHelper.startLogin(activity, fromWhere, needActive);
    }

    /** Drops the pending login answer. */
    public void release() {
        if (lifecycleCallbacks != null && pendingActivity != null) {
            pendingActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = null;
        pendingActivity = null;
        pendingCallback = null;
    }
}
