/*
 * Sends a "page" tracking event with the activity's simple class name each time an activity
 * resumes, except for one splash activity matched by canonical name. One static listener is shared
 * by all callers, and register() removes it before adding it again, so the method can be called
 * more than once.
 */
package com.ralberen.keyboard.core;

import android.app.Activity;

import com.ralberen.biz.utils.ActivityLifecycleHelper;

/**
 * <Pre>
 * Activity 跳转统计
 * </Pre>
 */
public class ActivityTracker {

    private static ActivityLifecycleHelper.ActivityListener lifecycleCallback = new ActivityLifecycleHelper.ActivityListener() {
        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                // Leaves without tracking when the resumed activity is that one splash class.
                if(activity != null && "com.ralberen.shadow.ad.splash.activity.HotWelcomeMiYuAct".equals(activity.getClass().getCanonicalName())){
                    return;
                }
                // A null activity is still tracked, with an empty page name. Any exception is
                // printed instead of being thrown out of the lifecycle callback.
                EventTracker.getInstance().track("page", activity != null?activity.getClass().getSimpleName():"");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public static void register(){
        ActivityLifecycleHelper.removeListener(lifecycleCallback);
        ActivityLifecycleHelper.addListener(lifecycleCallback);
    }
}
