/*
 * Opens a 10-pixel window in the top-left corner that shows one ad and records each ad callback
 * through BusinessInterface.insertRow, tagged "Interstitial" or "RewardVideo". startActivity turns
 * an int code into the "type" string extra. onCreate shapes the window and calls showAd, which
 * picks InterstitialAdHelper or RewardVideoAdLoader from that extra. Each ending callback sets
 * adFinished and then schedules finish() 100 ms later on MainHandler, so onDestroy can tell a
 * normal end from an early destroy and write an "onError" row itself. A reward video's caller is
 * reached through the static RewardVideoAdLoader.rewardCallback, which takeCaller hands out and
 * clears.
 */
package com.ralberen.keyboard.ad.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ralberen.keyboard.core.BizClientProvider;
import com.ralberen.keyboard.core.InterstitialListener;
import com.ralberen.keyboard.core.RewardVideoListener;
import com.ralberen.biz.BusinessInterface;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.util.MainHandler;
import com.ralberen.shadow.advert.InterstitialAdHelper;
import com.ralberen.shadow.advert.RewardVideoAdLoader;
import com.cyralin.llibrary.utils.ContextUtils;

/**
 * Hosts an interstitial or reward video ad and records each ad event through
 * BusinessInterface.insertRow; a reward video's events also reach its caller's listener. It
 * finishes itself once the ad reports a closing, completing or error event.
 */
public class AdToMainMiYuAct extends BaseActivity {


    /**
     * Codes accepted by startActivity. Any other value leaves the "type" extra unset, so adType is
     * null and showAd loads no ad.
     */
    public static final int INTERSTITIAL_TYPE = 1281;
    public static final int REWARD_VIDEO_TYPE = 1282;


    /**
     * Holds the "type" extra read in showAd. onDestroy also passes it as the first argument of its
     * fallback insertRow call.
     */
    String adType;
    /**
     * Set by every closing, completing or failing callback. While it is false, onDestroy writes an
     * "onError" row and, for a reward video, fails the caller.
     */
    boolean adFinished = false;


    /**
     * pgType and gameType pass unchanged through the extras to the ad loader chosen in showAd.
     */
    public static void startActivity(Context context, String pgType, String gameType, int type){
        Intent intent = new Intent(context, AdToMainMiYuAct.class);
        if (type == INTERSTITIAL_TYPE) {
            intent.putExtra("type", "Interstitial");
        } else if (type == REWARD_VIDEO_TYPE) {
            intent.putExtra("type", "RewardVideo");
        }
        intent.putExtra("gameType", gameType);
        intent.putExtra("pgType", pgType);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Pins the window to the top-left corner and cuts it to 10 by 10 pixels, so the activity
        // itself covers almost none of the screen.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams wmlp = window.getAttributes();

        // Assigning flags replaces the window's existing flags rather than adding to them.
        // FLAG_NOT_TOUCH_MODAL lets touches outside this tiny window reach the windows behind it.
        wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmlp.x = 0;
        wmlp.y = 0;
        wmlp.height = 10;
        wmlp.width = 10;
        window.setAttributes(wmlp);


        setContentView(R.layout.empty_view);

        // Runs on every creation, including a re-creation from savedInstanceState, so a recreated
        // activity requests a fresh ad.
        showAd();

    }

    /**
     * Back is swallowed both here and in onKeyUp, so the back key never closes this activity. It
     * is normally closed by the finish that the ad callbacks schedule, or by showAd when no
     * business client exists.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for the BACK key-up without calling super keeps the default back handling
        // from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showAd() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // Any of the three extras may be null. pgType and gameType are passed on without checks.
        adType = intent.getStringExtra("type");
        String gameType = intent.getStringExtra("gameType");
        String pgType = intent.getStringExtra("pgType");
        // With no business client, the activity finishes at once without loading an ad, because
        // every callback below needs the client to record its event.
        BusinessInterface business = BizClientProvider.getBusiness(ContextUtils.getContext());
        if (business != null) {
            // An adType other than these two strings loads nothing and leaves the activity open.
            if ("Interstitial".equals(adType)) {
                InterstitialAdHelper.loadInterstitialAd(this, pgType, gameType, new InterstitialListener() {
                    @Override
                    public void onShow() {
                        // Show and click only record a row and leave adFinished false, so a
                        // destroy after them still counts as an error.
                        try {
                            business.insertRow("Interstitial", "onAdShow" , null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClose() {
                        try {
                            // adFinished is set before insertRow, so an exception from insertRow
                            // still marks the ad as ended.
                            adFinished = true;
                            business.insertRow("Interstitial", "onAdClose" , null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // finish() runs 100 ms later on MainHandler instead of inside the
                        // callback. By then adFinished is true, so onDestroy adds no second row.
                        MainHandler.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100L);
                    }

                    @Override
                    public void onLoadFailed() {
                        adFinished = true;
                        try {
                            business.insertRow("Interstitial", "onError" , null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainHandler.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100L);

                    }

                    @Override
                    public void onClick() {
                        try {
                            business.insertRow("Interstitial", "onAdClick" , null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if ("RewardVideo".equals(adType)) {
                RewardVideoAdLoader.loadRewardVideo(this, pgType, gameType, new RewardVideoListener() {

                    @Override
                    public void onAdShow() {
                        try {
                            business.insertRow("RewardVideo", "onShow" , null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // The caller's listener is read here without being cleared, so it can
                        // still receive the later close or error through takeCaller.
                        if (RewardVideoAdLoader.rewardCallback != null) {
                            RewardVideoAdLoader.rewardCallback.onAdShow();
                        }
                    }

                    @Override
                    public void onAdClose(boolean accomplished) {
                        adFinished = true;
                        try {
                            // The accomplished flag is stored as the text "true" or "false" in the
                            // third argument.
                            business.insertRow("RewardVideo", "onComplete" , String.valueOf(accomplished));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // takeCaller clears the shared listener, so it receives at most one of
                        // onAdClose, onAdError or the onDestroy fallback.
                        RewardVideoListener caller = takeCaller();
                        if (caller != null) {
                            caller.onAdClose(accomplished);
                        }
                        MainHandler.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100L);
                    }

                    @Override
                    public void onAdError(String error) {
                        adFinished = true;
                        try {
                            // The loader's error text becomes the row's third argument and is also
                            // forwarded to the caller.
                            business.insertRow("RewardVideo", "onError" , error);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        RewardVideoListener caller = takeCaller();
                        if (caller != null) {
                            caller.onAdError(error);
                        }
                        MainHandler.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100L);
                    }
                });
            }
        } else {
            // No ad is requested on this path. onDestroy then looks up the client again and skips
            // its fallback row if the client is still null.
            finish();
        }
    }


    /** The listener of the reward video's caller (RewardVideoAdLoader.startAdActivity), handed over once. */
    private static RewardVideoListener takeCaller() {
        // Reads and nulls the field together, so a second call returns null until
        // RewardVideoAdLoader.rewardCallback is set again.
        RewardVideoListener caller = RewardVideoAdLoader.rewardCallback;
        RewardVideoAdLoader.rewardCallback = null;
        return caller;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If no ending callback fired, the ad is recorded as "onError" under the launched adType,
        // and a reward video's caller hears the error. adType is null when the intent carried no
        // "type" extra.
        if (!adFinished && "RewardVideo".equals(adType)) {
            // Example: a reward video destroyed before onAdClose or onAdError gives the caller
            // onAdError("onDestroy") and then writes insertRow("RewardVideo", "onError", null).
            RewardVideoListener caller = takeCaller();
            if (caller != null) {
                caller.onAdError("onDestroy");
            }
        }
        if (!adFinished) {
            BusinessInterface business = BizClientProvider.getBusiness(ContextUtils.getContext());
            if (business != null) {
                try {
                    // The fallback row carries no detail text, unlike onAdError, which passes the
                    // loader's error.
                    business.insertRow(adType, "onError", null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
