/*
 * Runs the app's splash screen. It loads a primary splash ad into a container inflated by
 * createView(), and a timer ends the screen if no ad renders within 8000 ms. If the primary ad's
 * eCPM passes EcpmTracker, a second ad is preloaded through SplashAdLoader and laid over the
 * activity content when the first ad closes. Every exit path calls notifyFinished(), and the
 * finished flag makes that fire listener.onFinished() only once. The owner must call createView()
 * before the ad renders, start() to begin, and onResume(), onPause() and destroy() from the
 * matching activity callbacks. The activity must be a FragmentActivity.
 */
package com.ralberen.shadow.ad.splash.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.ralberen.biz.R;
import com.ralberen.biz.utils.ReportIds;
import com.ralberen.biz.utils.ViewUtils;
import com.ralberen.shadow.advert.AdLogReporter;
import com.ralberen.shadow.advert.EcpmTracker;
import com.ralberen.shadow.advert.SdkInitializer;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ScreenUtils;

public class SplashAdManager {
    /**
     * True while the activity is in the foreground as reported through onResume() and onPause().
     * finishOnResume() uses it to choose between finishing now and finishing on the next resume.
     */
    private boolean resumed = false;
    /**
     * Guards notifyFinished() so that listener.onFinished() runs at most once per instance.
     */
    private boolean finished = false;
    private Activity activity;
    private FrameLayout splashContainer;
    private SplashListener listener;
    private CSJSplashAd splashAd;
    private SplashAdLoader fallbackLoader;
    /**
     * True from an ad click until the next onResume(), or until the lifecycle observer fires.
     * While it is set, resumePending() does not show the second ad.
     */
    private boolean observing;
    private GenericLifecycleObserver lifecycleObserver;
    private String firstReportId;
    private String secondReportId;
    /**
     * Set the first time the second ad's view is added, so later closes do nothing.
     */
    private boolean fallbackShown;
    private Runnable timeoutTask;
    /**
     * Finishes the splash if the primary ad has not rendered in time. Cleared by cancelTimeout()
     * or destroy().
     */
    private SplashAdManager.FallbackRunnable fallbackRunnable;


    public SplashAdManager(Activity activity, final SplashListener listener) {
        this.activity = activity;
        this.listener = listener;
        finished = false;
    }

    /**
     * splashContainer is assigned only here, and render success writes into it, so this must run
     * before the ad renders.
     */
    public View createView() {
        View view = View.inflate(activity, R.layout.splash, null);
        splashContainer = view.findViewById(R.id.splashView);
        return view;
    }

    /**
     * A new report id is created for each request and is used in the show and click logs of the
     * primary ad.
     */
    public void loadAd() {
        firstReportId = ReportIds.newReportId();
        MediationSplashRequestInfo mediationSplashRequestInfo = new MediationSplashRequestInfo("pangle", "YOUR_PANGLE_SLOT_ID",
                "YOUR_PANGLE_APP_ID", null) {
        };
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                .setMediationAdSlot(new MediationAdSlot.Builder().setMediationSplashRequestInfo(mediationSplashRequestInfo).build())
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The last argument is the SDK's load timeout in milliseconds. Load failure and render
        // failure both end the splash.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                notifyFinished();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (AppUtils.isActivityInvalid(activity) || csjSplashAd == null) {
                    return;
                }
                // Render success stops the 8000 ms fallback timer, so the splash then ends through
                // the ad callbacks instead.
                cancelTimeout();
                splashAd = csjSplashAd;
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {

                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        AdLogReporter.getInstance().recordClick(firstReportId);
                        observeResume();
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // A close type of 1 goes to showFallbackSplash(), which finishes at once
                        // when no second ad exists. Any other value goes to resumePending(), which
                        // may wait for a resume.
                        if (closeType == 1) {
                            showFallbackSplash();
                        } else {
                            resumePending();
                        }
                    }
                });
                View splashView = csjSplashAd.getSplashView();
                ViewUtils.adjustView(splashView);
                // Any earlier child is removed so that the container holds only this ad's view.
                splashContainer.removeAllViews();
                splashContainer.addView(splashView);
                try {
                    // When there is no mediation manager or no eCPM info, the method returns
                    // early. No show is logged and no second ad is loaded.
                    MediationBaseManager mediationManager = csjSplashAd.getMediationManager();
                    if (mediationManager == null) {
                        return;
                    }
                    MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                    if (showEcpm == null) {
                        return;
                    }
                    AdLogReporter.getInstance().recordShow(showEcpm, firstReportId, "open", "open", "splash");
                    EcpmTracker.recordEcpm(showEcpm.getEcpm());
                    // The second ad is requested only when EcpmTracker.isEcpmAllowed accepts the
                    // primary ad's eCPM.
                    if (EcpmTracker.isEcpmAllowed(showEcpm.getEcpm())) {
                        fallbackLoader = new SplashAdLoader(activity, new SplashAdLoader.LoaderListener() {
                            @Override
                            public void onShown() {

                            }

                            @Override
                            public void onClick() {
                                AdLogReporter.getInstance().recordClick(secondReportId);
                                observeResume();
                            }

                            @Override
                            public void onFinished() {
                                // A failed second load, or the second ad's close, also ends the
                                // whole splash through the shared once-only exit.
                                notifyFinished();
                            }
                        });
                        fallbackLoader.load();
                        // This first call only arms the loader's gate. The next onResume() with no
                        // onPause() in between then reaches the loader's onFinished() and ends the
                        // splash.
                        fallbackLoader.showOrDefer();
                    }
                } catch (Exception e) {
                    // reporting errors are ignored
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                notifyFinished();
            }
        }, 8000);
    }

    /**
     * When the SDK is not initialised or splash ads are disabled, start() finishes at once, so the
     * owner gets onFinished() either way.
     */
    public void start() {
        if (SdkInitializer.isInitialized() && EcpmTracker.isSplashEnabled()) {
            try {
                scheduleFallback();
            } catch (Exception e) {
                e.printStackTrace();
                notifyFinished();
            }
        } else {
            notifyFinished();
        }
    }

    private void scheduleFallback() {
        loadAd();
        fallbackRunnable = new FallbackRunnable();
        // The timer is posted after the request starts. If the ad renders first, cancelTimeout()
        // removes it.
        AppUtils.getHandler().postDelayed(fallbackRunnable, 8000L);
    }

    /**
     * Example: the first resume only sets resumed to true. If a later resume finds resumed still
     * true, because resumePending() set it while the activity was paused, finishOnResume() ends
     * the splash.
     */
    public void onResume() {
        observing = false;
        if (resumed) {
            finishOnResume();
        } else {
            resumed = true;
        }
        if (fallbackLoader != null) {
            fallbackLoader.showOrDefer();
        }

    }

    public void onPause() {
        resumed = false;
        if (fallbackLoader != null) {
            fallbackLoader.pause();
        }
    }

    /**
     * Removes both timers, the lifecycle observer and both ads, and drops pending logs for both
     * report ids.
     */
    public void destroy() {
        if (timeoutTask != null) {
            AppUtils.getHandler().removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (fallbackRunnable != null) {
            AppUtils.getHandler().removeCallbacks(fallbackRunnable);
            fallbackRunnable = null;
        }
        // The cast requires the activity to be a FragmentActivity.
        if(activity != null && ((FragmentActivity)activity).getLifecycle() != null && lifecycleObserver != null){
            ((FragmentActivity)activity).getLifecycle().removeObserver(lifecycleObserver);
        }
        if (fallbackLoader != null) {
            fallbackLoader.destroy();
            fallbackLoader = null;
        }
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
            splashAd = null;
        }
        AdLogReporter.getInstance().discardPendingLog(firstReportId);
        AdLogReporter.getInstance().discardPendingLog(secondReportId);
    }

    /**
     * Single exit point used by timers, failures and close handling.
     */
    private void notifyFinished() {
        if (finished) {
            return;
        }
        finished = true;
        listener.onFinished();
    }

    // Finishes only on the second call; the first one just marks the state.
    private void finishOnResume() {
        // When resumed is true the activity is in the foreground, so the splash finishes now.
        // Otherwise the flag is set, and the next onResume() finishes the splash.
        if (resumed) {
            notifyFinished();
        } else {
            resumed = true;
        }
    }

    // After an ad click, finishes once the activity is resumed again.
    @SuppressLint("RestrictedApi")
    private void observeResume() {
        // Repeated clicks register only one observer until observing is cleared.
        if (observing) {
            return;
        }
        observing = true;
        // A one-element array lets the anonymous observer update its counter, because captured
        // locals must be effectively final.
        final int[] i = {0};
        lifecycleObserver = new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // An observer added to an already resumed lifecycle is first brought up to the
                    // current state, which delivers ON_RESUME right away. The counter skips that
                    // event and finishes on the next return to the activity.
                    if (i[0] > 0) {
                        observing = false;
                        notifyFinished();
                    }
                    i[0]++;

                }
            }
        };
        ((FragmentActivity) activity).getLifecycle().addObserver(lifecycleObserver);
    }

    private void showFallbackSplash() {
        if (fallbackShown) {
            return;
        }
        // With no rendered second ad, this close path ends the splash immediately.
        if (fallbackLoader == null || fallbackLoader.splashAd == null) {
            notifyFinished();
            return;
        }
        if (!AppUtils.isActivityInvalid(activity)) {
            if (fallbackShown) {
                return;
            }
            fallbackShown = true;
            View fallbackView = fallbackLoader.splashAd.getSplashView();
            ViewUtils.adjustView(fallbackView);
            // The second ad's view is laid over the whole activity content and not in
            // splashContainer. The container is then emptied so the closed primary view is gone.
            getContentView().addView(fallbackView);
            MediationBaseManager mediationManager = fallbackLoader.splashAd.getMediationManager();

            // The second ad gets its own report id, which its click log and destroy() use.
            secondReportId = ReportIds.newReportId();
            if (mediationManager != null) {
                MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                AdLogReporter.getInstance().recordShow(showEcpm, secondReportId, "secondopen", "secondopen", "splash");
            }

            splashContainer.removeAllViews();
        } else {
            notifyFinished();
        }
    }

    private void resumePending() {
        if (fallbackShown) {
            return;
        }
        // During a click, or with no rendered second ad, the splash ends now or on the next
        // resume, through finishOnResume().
        if (observing || fallbackLoader == null || fallbackLoader.splashAd == null) {
            finishOnResume();
            return;
        }
        if (!AppUtils.isActivityInvalid(activity)) {
            if (fallbackShown) {
                return;
            }
            fallbackShown = true;
            View fallbackView = fallbackLoader.splashAd.getSplashView();
            ViewUtils.adjustView(fallbackView);
            getContentView().addView(fallbackView);
            MediationBaseManager mediationManager = fallbackLoader.splashAd.getMediationManager();

            secondReportId = ReportIds.newReportId();
            if (mediationManager != null) {
                MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                AdLogReporter.getInstance().recordShow(showEcpm, secondReportId, "secondopen", "secondopen", "splash");
            }

            splashContainer.removeAllViews();
        } else {
            finishOnResume();
        }


    }

    /**
     * Removes only the fallback timer. Render success calls it so the 8000 ms timeout cannot end a
     * splash that is showing.
     */
    private void cancelTimeout() {
        if (fallbackRunnable != null) {
            AppUtils.getHandler().removeCallbacks(fallbackRunnable);
            fallbackRunnable = null;
        }
    }


    /**
     * Posted by scheduleFallback(). Running it ends the splash through notifyFinished().
     */
    class FallbackRunnable implements Runnable {
        @Override
        public void run() {
            notifyFinished();
        }
    }



    /**
     * Returns the activity's root content frame, which is where the second ad's view is added.
     */
    @SuppressLint("ResourceType")
    public ViewGroup getContentView() {
        return activity.findViewById(android.R.id.content);
    }

    public interface SplashListener {
        void onShown();

        void onFinished();
    }


}
