package com.ralberen.shadow.ad.splash.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralberen.keyboard.manage.HotSplashAdWhiteListManager;
import com.ralberen.shadow.ad.splash.manager.SplashAdManager;

/**
 * The warm-start splash: shown over the app when it comes back from the background, it runs one
 * splash ad through {@link SplashAdManager} and finishes when the manager reports the splash done,
 * which uncovers the screen the user left.
 */
public class HotWelcomeMiYuAct extends FragmentActivity {

    private SplashAdManager splashAdManager;

    /** Watches the application's activities and starts this splash when the app returns. */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ForegroundWatcher());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashAdManager = new SplashAdManager(this, new SplashAdManager.SplashListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onFinished() {
                finish();
            }
        });
        setContentView(splashAdManager.createView());
        splashAdManager.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashAdManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        splashAdManager.onPause();
    }

    @Override
    public void onBackPressed() {
        // The splash ends through the manager only.
    }

    @Override
    protected void onDestroy() {
        splashAdManager.destroy();
        super.onDestroy();
    }

    /**
     * Counts started activities: when the count comes back from zero, the app returned from the
     * background, and the splash is shown unless the screen on top is on the white list.
     */
    private static class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {
        private int started;
        private boolean inBackground;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
            if (started == 1 && inBackground) {
                inBackground = false;
                if (!(activity instanceof HotWelcomeMiYuAct) && !HotSplashAdWhiteListManager.isIgnoreHotSplashAd()) {
                    activity.startActivity(new Intent(activity, HotWelcomeMiYuAct.class));
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started--;
            if (started == 0 && !activity.isChangingConfigurations()) {
                inBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
