/*
 * Shows a reward video from a 10-pixel top-left activity and settles the coin task's reward once
 * the video ends or fails. startActivity puts a CoinTaskBean and a launch type into the intent.
 * onCreate builds the RewardResultHandler, and dispatchIntent routes on the type: the slot and
 * coin-task routes set coinTask and call AdLauncher.showRewardVideo with that handler. The
 * handler's onComplete and onFailure branch on coinTask's tag to update BusinessInterface, show a
 * toast or an error dialog, report a result, or just finish. coinTask, dialog and destroyed are
 * shared by those routes, the handler, onPause and onDestroy.
 */
package com.ralberen.keyboard.ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.core.BizClientProvider;
import org.jetbrains.annotations.NotNull;
import com.ralberen.keyboard.core.RewardCallback;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.biz.BusinessInterface;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.task.CoinTaskBean;
import com.ralberen.shadow.advert.AdLauncher;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import com.cyralin.llibrary.view.CommonDialog;

/**
 * Transparent activity that starts a reward video for a coin task and handles its result.
 */
public class EmptyMiYuAct extends BaseActivity {
    /**
     * Values of the "type" extra read by dispatchIntent. A missing extra counts as
     * TYPE_COIN_DIALOG.
     */
    public static final int TYPE_COIN_DIALOG = 1;
    public static final int TYPE_SLOT = 2;
    public static final int TYPE_COIN_TASK = 3;
    public static final int DEFAULT_DELAY = 20;
    public static final String REWARD_TAG = "reward";
    /**
     * The error dialog built by showErrorDialog. onPause dismisses it and drops the reference.
     */
    private CommonDialog dialog;
    private LinearLayout emptyLayout;
    /**
     * Created in onCreate before dispatchIntent, because both reward-video routes pass it to
     * AdLauncher.
     */
    private RewardResultHandler rewardCallback;
    /**
     * Set by handleSlotIntent and requestRewardVideo only. Every tag branch in the handler checks
     * it for null and falls to the default branch when it is null.
     */
    private CoinTaskBean coinTask;
    private boolean pauseDismiss = true;
    /**
     * Set in onDestroy. onFailure checks it along with isFinishing, so a failure that arrives
     * after destruction shows nothing.
     */
    private boolean destroyed;
    /**
     * Tags whose reward outcome goes to BusinessInterface.reportResult instead of a toast or dialog.
     * Matching is exact, and a null tag never matches.
     */
    private final String[] noDialogTags = {"jstl_play_video",
            "keyboard_suggest_font",
            "keyboard_task_list",
            "keyboard_phrase_bullet"};

    /**
     * This overload always launches as TYPE_COIN_DIALOG.
     */
    public static void startActivity(Context context, CoinTaskBean coinTaskBean) {
        Intent intent = new Intent(context, EmptyMiYuAct.class);
        intent.putExtra("coinData", coinTaskBean);
        intent.putExtra("type", TYPE_COIN_DIALOG);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        // CLEAR_TOP also removes any activities above an existing instance of this one in that
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Lets the caller choose the type. It only adds "coinData", so TYPE_SLOT started this way
     * finds no "slot" or "tag" extra.
     */
    public static void startActivity(Context context, CoinTaskBean coinTaskBean, int type) {
        Intent intent = new Intent(context, EmptyMiYuAct.class);
        intent.putExtra("coinData", coinTaskBean);
        intent.putExtra("type", type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.search_box_dialog);
        setContentView(R.layout.empty_view);
        // Must exist before dispatchIntent runs, since both video routes hand it to AdLauncher.
        rewardCallback = new RewardResultHandler(this);

        Window window = getWindow();
        // Shrinks the window to 10 by 10 pixels at the top-left corner, like AdToMainMiYuAct but
        // without its touch flags.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.x = 0;
        wmlp.y = 0;
        wmlp.height = 10;
        wmlp.width = 10;
        window.setAttributes(wmlp);

        emptyLayout = findViewById(R.id.ll_empty);
        Intent intent = getIntent();
        if (intent == null) {
            finishSelf();
            // The return keeps dispatchIntent from running on a null intent.
            return;
        }
        dispatchIntent(intent);
    }

    private void dispatchIntent(Intent intent) {
        // A type value outside the three constants starts nothing and leaves the activity open.
        int type = intent.getIntExtra("type", TYPE_COIN_DIALOG);
        if (type == TYPE_COIN_DIALOG) {
            handleCoinIntent(intent);
        } else if (type == TYPE_SLOT) {
            handleSlotIntent(intent);
        } else if (type == TYPE_COIN_TASK) {
            requestRewardVideo();
        }
    }

    /**
     * 准备请求激励视频.
     */
    private void requestRewardVideo() {
        // Reads "coinData", the extra both launchers set. If it is missing, coinTask stays null
        // and the video still starts.
        coinTask = (CoinTaskBean) getIntent().getSerializableExtra("coinData");
        if (coinTask != null && coinTask.isNeedDestorySetting()) {
            AndromedaEventManager.Companion.get().publishEvent("event_need_setting_activity", null);
        }
        // The slot and game type are fixed on this route rather than taken from the intent.
        AdLauncher.showRewardVideo(this, "rewardvideonormal", "rewardvideoppql", rewardCallback);

    }

    private void handleSlotIntent(Intent intent) {
        // A missing "slot" extra passes null to AdLauncher. Without a "tag" bean, gameType stays
        // the empty string.
        String slot = intent.getStringExtra("slot");
        coinTask = (CoinTaskBean) intent.getSerializableExtra("tag");

        String gameType = "";
        if (coinTask != null) {
            if (coinTask.isNeedDestorySetting()) {
                AndromedaEventManager.Companion.get().publishEvent("event_need_setting_activity", null);
            }
            gameType = coinTask.getGameType();
        }
        AdLauncher.showRewardVideo(this, slot, gameType, rewardCallback);
        try {
            // Runs after the video request. Any exception from showDialog is printed and does not
            // affect that request.
            showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCoinIntent(Intent intent) {
        // This route keeps the bean in a local, never sets coinTask and requests no video. Its
        // only follow-up is onCommonDialogTask, reached only when isCommonDialog() is true.
        CoinTaskBean coinTaskBean = (CoinTaskBean) intent.getSerializableExtra("coinData");
        if (coinTaskBean != null && coinTaskBean.isNeedDestorySetting()) {
            AndromedaEventManager.Companion.get().publishEvent("event_need_setting_activity", null);
        }
        if (coinTaskBean != null && coinTaskBean.isCommonDialog()) {
            pauseDismiss = coinTaskBean.isNeedPauseDismiss();
            onCommonDialogTask(coinTaskBean);
        }

    }

    /**
     * Receives either the launch bean or, after a completed video in the handler's default branch,
     * the copy made by copyCoinTask. Its body here does nothing.
     */
    public void onCommonDialogTask(CoinTaskBean coinTaskBean) {
        // Do nothing.
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Leaving the activity dismisses both the dialog handled by dismissDialog and this
            // class's error dialog. Clearing the reference means a later onFailure builds a new
            // one.
            dismissDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isNeedAds() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy and is only read by onFailure.
        destroyed = true;
    }

    @NotNull
    private CoinTaskBean copyCoinTask() {
        // Copies seven reward fields from coinTask, then always sets gear "1" and double true.
        // With coinTask null, the result carries only those two values.
        CoinTaskBean coinTaskBean = new CoinTaskBean();
        if (coinTask != null) {
            coinTaskBean.setTag(coinTask.getTag());
            coinTaskBean.setActentryid(coinTask.getActentryid());
            coinTaskBean.setActid(coinTask.getActid());
            coinTaskBean.setMaterialid(coinTask.getMaterialid());
            coinTaskBean.setGold(coinTask.getGold());
            coinTaskBean.setExtraGold(coinTask.getExtraGold());
            coinTaskBean.setKeyboardHeight(coinTask.getKeyboardHeight());
        }
        coinTaskBean.setGear("1");
        coinTaskBean.setDouble(true);
        return coinTaskBean;
    }

    private void showErrorDialog(final Activity activity) {
        try {
            // Event id and source used when reporting this dialog
            final String eventId;
            final String eventType;
            // Requires coinTask to be non-null, which its only caller checks. "gold_task_complete"
            // gets one event id and source, and every other tag gets the other pair.
            if ("gold_task_complete".equals(coinTask.getTag())) {
                eventId = "40000008";
                eventType = "goldtimer";
            } else {
                eventId = "40000504";
                eventType = "supervideo";
            }
            dialog = new CommonDialog(activity);
            dialog.init();
            dialog.setMessage(StringUtils.getString(R.string.video_request_error));
            dialog.setTitleVisibility(View.GONE);
            dialog.setLeftText(StringUtils.getString(R.string.back_to_rentry));
            dialog.setRightText(StringUtils.getString(R.string.get_more_gold_award));
            dialog.setLeftTextColor(StringUtils.getColor(R.color.color_999999));
            dialog.setRightTextColor(StringUtils.getColor(R.color.color_333333));
            dialog.setIcon((Drawable) null);
            dialog.build();
            dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onClick(int id) {
                    // Both buttons dismiss the dialog and finish. Only the right one also
                    // publishes "event_need_setting_activity", and the tracked action is "close"
                    // or "click".
                    if (id == R.id.text_left) {
                        dialog.dismiss();
                        finishSelf();
                        EventTracker.getInstance().track(eventId, "entry", eventType, "", "close");
                    } else if (id == R.id.text_right) {
                        dialog.dismiss();
                        finishSelf();
                        AndromedaEventManager.Companion.get().publishEvent("event_need_setting_activity", null);
                        EventTracker.getInstance().track(eventId, "entry", eventType, "", "click");
                    }
                }
            });
            dialog.show();
            // "show" is tracked only after dialog.show() returns. An exception while building
            // skips both, and the activity stays open.
            EventTracker.getInstance().track(eventId, "entry", eventType, "", "show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so its callbacks can read coinTask and destroyed and call this activity's
     * finishing methods. The activity field is handed to showErrorDialog.
     */
    class RewardResultHandler implements RewardCallback {
        Activity activity;

        private RewardResultHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(boolean accomplished) {
            try {
                // A result that arrives after the activity has started finishing is ignored.
                if (!isFinishing()) {
                    if (accomplished) {
                        // 解锁皮肤特殊处理
                        if (coinTask != null && "theme_factory_play_video".equals(coinTask.getTag())) {
                            BusinessInterface business = BizClientProvider.getBusiness(getApplicationContext());
                            // If there is no business client, this branch neither sets the option
                            // nor finishes the activity.
                            if (business != null) {
                                int type = 0;
                                // Only this tag reaches the switch, so type always ends up 4, the
                                // same value onFailure passes with false.
                                switch (coinTask.getTag()) {
                                    case "theme_factory_play_video":
                                        type = 4;
                                        EventTracker.getInstance().track("30001097", "page", coinTask.getSecondId(), "show");
                                        break;
                                }
                                // A completed video sets this option to true; onFailure sets
                                // the same key and type to false.
                                business.setOption(coinTask.getSecondId(), type, true);
                                try {
                                    if (!isFinishing()) {
                                        finishSelf();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (coinTask != null && "blossom_pallay_video".equals(coinTask.getTag())) {
                            // 解锁盛个花
                            try {
                                BusinessInterface business = BizClientProvider.getBusiness(getApplicationContext());
                                if (business != null) {
                                    business.removeItem(coinTask.getSecondId());
                                    ToastUtils.show("已解锁");
                                }
                                if (!isFinishing()) {
                                    finishSelf();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (coinTask != null && isNoDialogTag(coinTask.getTag())) {
                            // Example: tag "keyboard_task_list" calls business.reportResult(true)
                            // and then finishes.
                            finishWithResult(true);
                        } else if (coinTask != null && "banma_assistant_red_packet".equals(coinTask.getTag())) {
                            try {
                                BusinessInterface business = BizClientProvider.getBusiness(getApplicationContext());
                                if (business != null) {
                                    business.save();
                                }
                                if (!isFinishing()) {
                                    finishSelf();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other tag, or a null coinTask, hands a doubled copy of the task
                            // to onCommonDialogTask and does not finish here.
                            onCommonDialogTask(copyCoinTask());
                        }
                    } else {
                        // 不再弹窗, 直接退出
                        finishSelf();
                    }
                }
            } catch (Exception e) {
                // Exceptions from any branch are sent to BugTagsManager as well as printed.
                BugTagsManager.getInstance().sendException(e);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int e, String message) {
            // 广告加载失败, 关闭弹窗, 关闭自己, 显示错误框
            try {
                // Runs even when the activity is destroyed or finishing. Only the branches below
                // are skipped in that case.
                dismissDialog();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (!destroyed && !isFinishing()) {
                if (coinTask != null && "theme_factory_play_video".equals(coinTask.getTag())) {
                    BusinessInterface business = BizClientProvider.getBusiness(getApplicationContext());
                    if (business != null) {
                        try {
                            business.setOption(coinTask.getSecondId(), 4, false);
                            finishSelf();
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                    }
                } else if (coinTask != null && ("gold_task_complete".equals(coinTask.getTag())
                        || "associate_emoji".equals(coinTask.getTag()))) {
                    try {
                        showErrorDialog(activity);
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                } else if (coinTask != null && "blossom_pallay_video".equals(coinTask.getTag())) {
                    // 解锁盛个花
                    ToastUtils.show("奖励领取失败");
                    finishSelf();
                } else if (coinTask != null && isNoDialogTag(coinTask.getTag())) {
                    finishWithResult(false);
                } else {
                    // The fallback, also taken when coinTask is null, shows a toast and finishes.
                    ToastUtils.show("奖励已领完");
                    finishSelf();
                }
            }
        }
    }

    private boolean isNoDialogTag(String tag) {
        for (String dialogTag : noDialogTags) {
            if (dialogTag.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If reportResult throws, the finishSelf call in the same try is skipped.
     */
    private void finishWithResult(boolean result) {
        try {
            BusinessInterface business = BizClientProvider.getBusiness(getApplicationContext());
            if (business != null) {
                business.reportResult(result);
            }
            if (!isFinishing()) {
                finishSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
