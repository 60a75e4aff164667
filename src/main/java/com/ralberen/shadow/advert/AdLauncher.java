/*
 * Starts ad screens. launchEmptyAdActivity opens EmptyMiYuAct with a slot and a task.
 * showRewardVideo wraps a RewardCallback in a RewardVideoListener and hands it to
 * RewardVideoAdLoader.startAdActivity.
 */
package com.ralberen.shadow.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralberen.keyboard.core.RewardCallback;
import com.ralberen.keyboard.core.RewardVideoListener;
import com.ralberen.keyboard.ad.video.EmptyMiYuAct;
import com.ralberen.keyboard.task.CoinTaskBean;

public class AdLauncher {
    private static final String adTag = "ADVERTISEMENT";

    public static void launchEmptyAdActivity(Context context, String slot, CoinTaskBean taskBean) {
        // A null context ends the call and starts nothing.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, EmptyMiYuAct.class);
        intent.putExtra("type", 2);
        intent.putExtra("tag", taskBean);
        intent.putExtra("slot", slot);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as a service or application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If an EmptyMiYuAct is already in the task, CLEAR_TOP finishes the activities above it
        // and reuses it rather than stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showRewardVideo(Activity act, String slot, String tag, final RewardCallback callback) {
        // The adapter drops the show event, turns close into onComplete with the reward flag, and
        // turns any error into onFailure with code -1.
        showRewardVideoWithCallback(act, slot, tag, new RewardVideoListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClose(boolean rewarded) {
                callback.onComplete(rewarded);
            }

            @Override
            public void onAdError(String msg) {
                callback.onFailure(-1, msg);
            }
        });
    }


    public static void showRewardVideoWithCallback(Activity act, String slotId, String tag, RewardVideoListener listener) {
        RewardVideoAdLoader.startAdActivity(act, slotId, tag, listener);
    }

}
