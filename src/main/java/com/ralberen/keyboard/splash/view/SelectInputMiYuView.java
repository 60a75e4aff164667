/*
 * A two-step setup view: step one sends the user to the system input method settings to enable
 * this keyboard, and step two opens the system picker to make it the default. init registers a
 * broadcast receiver whose input method change events call refreshStepState. It also registers a
 * content observer on the enabled-input-methods setting, which calls
 * DefaultInputMethodUtil.checkAndSetDefault. refreshStepState restyles the steps from
 * AppContext.isImeEnabled and isImeDefault, and once both hold it leaves through
 * finishOrShowSetting or goToSetting. Those exits finish the hosting context, which must be an
 * Activity, and the host should call release to unregister the listeners.
 */
package com.ralberen.keyboard.splash.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.GuidePopupManager;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.biz.utils.DeviceUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.manage.MyAlertWindowManager;
import com.ralberen.keyboard.splash.PermissionTipsMYAct;
import com.ralberen.keyboard.util.DefaultInputMethodUtil;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.UIUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

/**
 * 引导用户启用输入法并切换为默认输入法的步骤视图
 */

public class SelectInputMiYuView extends FrameLayout implements View.OnClickListener {

    /**
     * Step one row, its tip text, its trailing icon and its hint animation view; they turn gray
     * with a check icon once the keyboard is enabled.
     */
    private ConstraintLayout rlStepOne;
    private TextView tvStepOneTips;
    private ImageView iconStepOneRight;
    private View animStepOne;

    /**
     * Step two widgets; topContent is the ConstraintLayout whose constraints are rewritten to move
     * iv_svga beside step two.
     */
    private View animStepTwo;
    private ConstraintLayout topContent;
    private ConstraintLayout rlStepTwo;
    private TextView tvStepTwoTips;
    private ImageView ivStepTwoRight;

    /**
     * Used for system services, for starting activities and for the casts to Activity in every
     * finish path.
     */
    private Context context;

    /**
     * Both are registered in init and unregistered in release; the observer is also unregistered
     * on detach.
     */
    private InputMethodObserver inputMethodObserver;
    private BroadcastReceiver inputMethodReceiver;

    private ImageView closeIcon;
    private View guideView;
    /**
     * Set by an ACTION_INPUT_METHOD_CHANGED broadcast and cleared just before the picker opens;
     * refreshStepState reads it when the keyboard is already default.
     */
    private boolean inputMethodSelected;
    // 是否正在跳转设置页面
    private boolean settingsLaunched;
    /**
     * When true, the close icon and finishOrShowSetting just finish the host instead of going to
     * SettingMiYuAct.
     */
    private boolean isForSetMethod = false;
    /**
     * Chooses which event code reportInstalling logs.
     */
    private boolean isFirstSetDefault = false;

    /**
     * On these two models, goToSetting starts SettingMiYuAct without task flags and finishes the
     * host after a delay.
     */
    private static final String LEGACY_MODEL_A = "V1821A";
    private static final String LEGACY_MODEL_B = "vivo NEX S";

    /**
     * Every constructor stores the context and runs init, so the listeners are registered as soon
     * as the view exists.
     */
    public SelectInputMiYuView(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SelectInputMiYuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SelectInputMiYuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // A failure to register the observer is only logged; inflation and receiver registration
        // still go ahead.
        try {
            inputMethodObserver = new InputMethodObserver(context);
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, inputMethodObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binds the fields before refreshStepState runs, because refreshStepState touches them.
        bindViews(LayoutInflater.from(context).inflate(R.layout.settings_new_active_ime, this));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
        intentFilter.addAction("android.intent.action.INPUT_METHOD_ACTIVITE_CHANGED");
        // Starts true only when the keyboard is already enabled and default, so the first refresh
        // can leave right away.
        inputMethodSelected = AppContext.isImeEnabled() && AppContext.isImeDefault(); // 判断当前输入法
        inputMethodReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions refresh the steps, but only ACTION_INPUT_METHOD_CHANGED records a
                // selection.
                if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED) || intent.getAction().equals("android.intent.action.INPUT_METHOD_ACTIVITE_CHANGED")) {
                    // 已经选择
                    if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                        inputMethodSelected = true;
                    }
                    refreshStepState();
                }
            }
        };
        context.registerReceiver(inputMethodReceiver, intentFilter);
        // Applies the initial step state before any broadcast arrives.
        refreshStepState();
        EventTracker.getInstance().track("80000027", "page", "show");
    }

    public void setIsForSetMethod(boolean isForSetMethod) {
        this.isForSetMethod = isForSetMethod;
    }

    public void setIsFirstSetDefault(boolean isFirstSetDefault) {
        this.isFirstSetDefault = isFirstSetDefault;
    }

    public void setCloseVisibility(boolean show) {
        // closeIcon is bound during init, so this works any time after construction.
        closeIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideGuideView() {
        // Removes guideView through ScreenUtils2 with the app context; any exception is logged and
        // ignored.
        try {
            if (guideView != null) {
                ScreenUtils2.removeView(UIUtils.getContext(), guideView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        // Public entry to the same re-evaluation that the receiver triggers.
        refreshStepState();
    }

    public void release() {
        // Unregisters both listeners and cancels both hint animations. It finishes the host if
        // setup is complete, and clears the shared lastReportAction so that a repeated action is
        // logged again next time.
        try {
            if (context != null && inputMethodObserver != null) {
                context.getContentResolver().unregisterContentObserver(inputMethodObserver);
            }
            if (context != null && inputMethodReceiver != null) {
                context.unregisterReceiver(inputMethodReceiver);
            }
            if (animStepOne.getAnimation() != null) {
                animStepOne.getAnimation().cancel();
            }
            if (animStepTwo.getAnimation() != null) {
                animStepTwo.getAnimation().cancel();
            }
            if (AppContext.isImeEnabled() && AppContext.isImeDefault() && context != null) {
                if (!((Activity) context).isFinishing()) {
                    ((Activity) context).finish();
                }
            }
            UIUtils.lastReportAction = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageShow() {
        // Resets the report dedup and logs a show event; if the keyboard is already enabled and
        // default, it moves straight on to goToSetting.
        UIUtils.lastReportAction = "";
        EventTracker.getInstance().track("80000001", "page", "show");
        if (AppContext.isImeEnabled() && AppContext.isImeDefault()) {
            goToSetting();
        }
    }

    /**
     * 刷新下步骤的状态
     */
    private void refreshStepState() {
        // There are three states: not enabled animates step one; enabled but not default
        // highlights step two and opens the picker after 500 ms; enabled and default grays step
        // two and may leave.
        if (AppContext.isImeEnabled()) {
            if (AppContext.isImeDefault()) {
                // The event code differs between the first app open and later opens.
                if (AppUtils.isFirstOpen()) {
                    EventTracker.getInstance().track("80000002", "page", "show");
                } else {
                    EventTracker.getInstance().track("80000160", "page", "show");
                }
                rlStepTwo.setBackground(UIUtils.getDrawable(R.drawable.shape_step_gray));
                tvStepTwoTips.setTextColor(StringUtils.getColor(R.color.color_bbbbbb));
                ivStepTwoRight.setImageResource(R.drawable.step_actvie_ok_icon);
                // Without a recorded selection, the view leaves only when a guide key is missing
                // or guide_function_display_version is below 1. For example, with both keys
                // present and version 1 it returns and stays on this view.
                if (!inputMethodSelected) {
                    if (!SettingsStore.hasKey("keyboard_theme_signature")) {
                        finishOrShowSetting();
                        return;
                    }
                    if (!SettingsStore.hasKey("guide_function_display")) {
                        finishOrShowSetting();
                        return;
                    }
                    if (SettingsStore.getInt("guide_function_display_version") < 1)
                        finishOrShowSetting();
                    return;
                }
                // A selection confirmed by broadcast always leaves.
                if (inputMethodSelected){
                    finishOrShowSetting();
                }

            } else {
                // Enabled but not default: step one is marked done and step two becomes the
                // active, animated step.
                rlStepOne.setBackground(UIUtils.getDrawable(R.drawable.shape_step_gray));
                tvStepOneTips.setTextColor(StringUtils.getColor(R.color.color_bbbbbb));
                iconStepOneRight.setImageResource(R.drawable.step_actvie_ok_icon);

                rlStepTwo.setBackground(UIUtils.getDrawable(R.drawable.shape_step_normal));
                tvStepTwoTips.setTextColor(StringUtils.getColor(R.color.white));
                ivStepTwoRight.setImageResource(R.drawable.step_right_icon_white);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translation_left_right);
                animStepTwo.startAnimation(animation);
                animStepTwo.setVisibility(VISIBLE);
                // Moves the top of iv_svga to the top of rl_step_two with an animated transition;
                // any failure is logged, and the restyling above still stands.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(topContent);
                    }
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(topContent);
                    constraintSet.clear(R.id.iv_svga, ConstraintSet.TOP);
                    constraintSet.connect(R.id.iv_svga, ConstraintSet.TOP, R.id.rl_step_two, ConstraintSet.TOP);
                    constraintSet.applyTo(topContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops step one's hint so that only step two animates.
                if (animStepOne.getAnimation() != null) {
                    animStepOne.getAnimation().cancel();
                }
                animStepOne.setVisibility(GONE);
                // After 500 ms the default is checked again, since the user may have switched
                // meanwhile: if it is still not default the picker opens, otherwise goToSetting
                // runs.
                UIUtils.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppContext.isImeDefault()) {
                            // Cleared so that only a later change broadcast counts as a fresh
                            // selection.
                            inputMethodSelected = false;
                            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                            EventTracker.getInstance().track("80000005", "page", "show");
                        } else {
                            if (AppContext.isImeDefault()) {
                                goToSetting();
                            }
                        }
                    }
                }, 500);
            }

        } else {
            // Not enabled yet: step one's hint animates and step two's hint is hidden and
            // cancelled.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translation_left_right);
            animStepOne.startAnimation(animation);
            animStepOne.setVisibility(VISIBLE);
            animStepTwo.setVisibility(GONE);
            if (animStepTwo.getAnimation() != null) {
                animStepTwo.getAnimation().cancel();
            }
        }
    }

    /**
     * 绑定控件
     *
     * @param view
     */
    private void bindViews(View view) {
        rlStepOne = view.findViewById(R.id.rl_step_one);
        tvStepOneTips = view.findViewById(R.id.tv_step_one_tips);
        iconStepOneRight = view.findViewById(R.id.ig_step_one_right_icon);
        animStepOne = view.findViewById(R.id.ig_step_one_anim);

        animStepTwo = view.findViewById(R.id.ig_step_two_anim);
        topContent = view.findViewById(R.id.top_content);
        rlStepTwo = view.findViewById(R.id.rl_step_two);
        tvStepTwoTips = view.findViewById(R.id.tv_step_two_tips);
        ivStepTwoRight = view.findViewById(R.id.ig_step_two_right_icon);
        closeIcon = view.findViewById(R.id.iv_close_setting);
        guideView = view.findViewById(R.id.guide_view);
        // The view itself handles all three clicks in onClick, which switches on the view id.
        closeIcon.setOnClickListener(this);
        rlStepOne.setOnClickListener(this);
        rlStepTwo.setOnClickListener(this);
    }

    private void reportInstalling(String text) {
        // Skips logging when text equals the previous non-empty action kept in the static
        // UIUtils.lastReportAction. For example, two "click5" calls log once, until onPageShow or
        // release clears the field.
        if (!TextUtils.isEmpty(UIUtils.lastReportAction)
                && !TextUtils.isEmpty(text)
                && text.equals(UIUtils.lastReportAction)) {
            return;
        }
        UIUtils.lastReportAction = text;
        EventTracker.getInstance().track(isFirstSetDefault ? "70000501" : "20000501", "page", "installing", "installing", "", text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_setting:
                // With isForSetMethod set, close only finishes the host; otherwise it logs and
                // tries to move on to SettingMiYuAct.
                if (isForSetMethod) {
                    ((Activity) context).finish();
                } else {
                    EventTracker.getInstance().track("80000006", "page", "click");
                    EventTracker.getInstance().track("565");
                    reportInstalling("click5");
                    goToSetting();
                }
                break;
            case R.id.rl_step_one:
                // Acts only while the keyboard is not enabled: it sets settingsLaunched, shows a
                // toast, opens system settings, and 800 ms later starts the permission tips
                // screen.
                if (!AppContext.isImeEnabled()) {
                    settingsLaunched = true;
                    ToastUtils.show(context.getString(R.string.please_check) + context.getString(R.string.english_ime_name), Gravity.CENTER);
                    Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                    context.startActivity(intent);
                    EventTracker.getInstance().track("80000003", "page", "click");

                    launchPermissionTips();
                }

                break;
            case R.id.rl_step_two:
                // Opens the picker only when the keyboard is enabled but not default; if it is
                // already default, goToSetting runs instead.
                if (AppContext.isImeEnabled() && !AppContext.isImeDefault()) {
                    inputMethodSelected = false;
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                    EventTracker.getInstance().track("80000004", "page", "click");
                } else {
                    if (AppContext.isImeDefault()) {
                        goToSetting();
                    }

                }
                break;
        }
    }

    private void launchPermissionTips() {
        // Starts PermissionTipsMYAct 800 ms after settings were opened, with no transition
        // animation; nothing happens when the context is not an Activity.
        UIUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context instanceof Activity) {
                        Intent intent = new Intent(context, PermissionTipsMYAct.class);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 800);
    }

    private void finishOrShowSetting() {
        // Either just closes the host (isForSetMethod) or continues to the settings page.
        if (isForSetMethod) {
            ((Activity) context).finish();
        } else {
            goToSetting();
        }
    }

    public boolean hasRejectedUserExperience() {
        // Reads a persisted flag that defaults to false when it was never stored.
        return CacheHelper.getBoolean(UIUtils.getAppContext(), "Main_has_reject_user_experience_once", false);
    }

    /**
     * 去设置页面
     */
    private void goToSetting() {
        // Proceeds only if that flag is set or the policy dialog check returns true; otherwise
        // this call does nothing.
        if (hasRejectedUserExperience() || MyAlertWindowManager.Instance().checkShowPolicyDialog(context, true, false, null, null)) {
            // 判断当前页面状态，如果关闭了，则不弹出更多了
            if (context != null && ((Activity) context).isFinishing()) {
                return;
            }

            // Stores the current time, in milliseconds, under Main_to_set_inputmethod before
            // launching.
            CacheHelper.putLong(context, "Main_to_set_inputmethod", System.currentTimeMillis());
            Intent intent = new Intent(context, SettingMiYuAct.class);
            // Unsupported devices get the extra type = 4.
            if (!DeviceUtils.isSupportedDevice()) {
                intent.putExtra("type", 4);
            }
            String model = DeviceUtils.getModel();
            // These models launch and then finish the host 800 ms later, skipping the guide extra
            // and the task flags.
            if (LEGACY_MODEL_A.equals(model) || LEGACY_MODEL_B.equals(model)) {
                context.startActivity(intent);
                finishDelayed();
                return;
            }

            // The cached flag defaults to true; then GuidePopupManager decides with key "1" and
            // marks the guide shown only if it will show. A cached false marks it shown anyway,
            // and false is sent as the extra.
            boolean guide = CacheUtils.getBoolean(getContext(), "gif_guidance_show", true);
            if (guide) {
                guide = GuidePopupManager.shouldShowGuide("1");
                if (guide) {
                    GuidePopupManager.setGuideShown(true);
                }
            } else {
                GuidePopupManager.setGuideShown(true);
            }
            intent.putExtra("intent_gif_guidance", guide);

            // setFlags replaces all flags before NEW_TASK is added; CLEAR_TASK takes effect only
            // together with NEW_TASK, so the existing task is cleared before SettingMiYuAct
            // starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * 延迟finishActivity
     */
    public void finishDelayed() {
        try {
            // Finishes the host 800 ms later, unless it is already finishing by then.
            UIUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context != null && !((Activity) context).isFinishing()) {
                        ((Activity) context).finish();
                    }
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInputMethodSelected() {
        return inputMethodSelected;
    }

    /**
     * Becomes true once step one opens system settings; nothing in this view resets it.
     */
    public boolean isSettingsLaunched() {
        return settingsLaunched;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only the observer is removed here; the receiver stays registered until release.
        try {
            if (context != null && inputMethodObserver != null) {
                context.getContentResolver().unregisterContentObserver(inputMethodObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static class, so it keeps only the context and not the view. Its Handler is bound to the
     * constructing thread's looper, so onChange runs on that thread.
     */
    static class InputMethodObserver extends ContentObserver {

        Context context;

        public InputMethodObserver(Context context) {
            super(new Handler());
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // On each change to the enabled-input-methods setting, if this keyboard is now
            // enabled, it calls checkAndSetDefault with the stored context.
            if (AppContext.isImeEnabled()) {
                DefaultInputMethodUtil.checkAndSetDefault(context);
            }
        }
    }
}
