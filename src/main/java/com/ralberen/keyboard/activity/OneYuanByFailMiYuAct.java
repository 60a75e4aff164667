/*
 * Shows a membership offer page with a pulsing "open" button, an agreement checkbox and a link to
 * the service agreement. ShareHelper2, built with the launch source, loads the goods data that
 * fills the description and tips texts, and later shows the purchase dialog. Opening requires a
 * passing login check and an accepted agreement. Shows, closes and clicks are reported to
 * EventTracker, and the animation is cancelled on destroy.
 */
package com.ralberen.keyboard.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.ShareHelper2;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.ContextHolder;

public class OneYuanByFailMiYuAct extends BaseActivity implements View.OnClickListener {
    ShareHelper2 presenter;
    private String fromSource;//来源，用于埋点上传

    private ImageView closeButton;
    private ImageView topBackgroundImage;
    private ImageView topContentImage;
    private TextView openButton;
    private ImageView bottomContentImage;
    private TextView agreementToggle;
    private TextView serviceText;
    private TextView descText, tipsText;
    private AnimatorSet pulseAnimator;

    /**
     * Prefers the current context from ContextHolder; when the context is not an Activity,
     * FLAG_ACTIVITY_NEW_TASK is added, since Android requires it to start an activity from outside
     * one.
     */
    public static void start(Context context, String from) {
        Context newContext = ContextHolder.getInstance().getCurrentContext();
        if (newContext != null) {
            context = newContext;
        }
        Intent intent = new Intent(context, OneYuanByFailMiYuAct.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from", from);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_yuan_fail_layout);

        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getStringExtra("from");
        }
        // fromSource stays null when there is no intent or no "from" extra.
        EventTracker.getInstance().track("80000413","page","","",fromSource,"show");
        initViews();

    }


    private void initViews() {
        // The presenter must exist before load() below and is reused by the open button's dialog.
        presenter = new ShareHelper2(fromSource);
        closeButton = findViewById(R.id.iv_close);
        topBackgroundImage = findViewById(R.id.iv_bg);
        descText = findViewById(R.id.tv_tips1);
        tipsText = findViewById(R.id.tv_tips2);
        topContentImage = findViewById(R.id.iv_bg_top_content);
        openButton = findViewById(R.id.tv_open);
        bottomContentImage = findViewById(R.id.iv_bg_bottom_content);
        agreementToggle = findViewById(R.id.tv_agreement_toggle);
        serviceText = findViewById(R.id.tv_agreement_service);

        agreementToggle.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        ImageLoader.load(this, topBackgroundImage, R.drawable.bg_yiyuan_fail_top);
        ImageLoader.load(this, bottomContentImage, R.drawable.bg_yiyuan_fail_bottom_content);
        ImageLoader.load(this, topContentImage, R.drawable.bg_yiyuan_fail_top_content);
        serviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceText.getPaint().setAntiAlias(true);
        // The agreement starts as accepted for users who are already VIP.
        boolean isVip = LoginHelper.isVip();
        agreementToggle.setSelected(isVip);
        startPulseAnimation();

        // The isDestroy guard skips updates after the screen is gone; the catch leaves the
        // layout's default texts when the goods list is missing, empty or lacks custom fields.
        presenter.load(new ShareHelper2.LoadCallback() {
            @Override
            public void call() {
                if (isDestroy()){
                    return;
                }
                try{
                    PhraseVipGoodsBean phraseVipGoodsBean = presenter.getBean();
                    descText.setText(phraseVipGoodsBean.svip_goods_list.get(0).custom.desc);
                    // The kefu field is parsed as HTML, so markup in it is rendered as styled
                    // text.
                    tipsText.setText( Html.fromHtml(phraseVipGoodsBean.svip_goods_list.get(0).custom.kefu));
                }catch (Exception e){

                }
            }
        }, null);
    }


    /**
     * Built once and reused; each 1000 ms cycle has 7 keyframes and so 6 steps of about 167 ms:
     * the button shrinks to 0.9, recovers, shrinks to 0.88, recovers within about 667 ms, then
     * holds at full size for about 333 ms before repeating forever.
     */
    private void startPulseAnimation() {
        try {
            if (pulseAnimator == null) {
                // X and Y use the same keyframes so the button scales evenly.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(openButton, "scaleX", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f);
                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleXAnimator.setDuration(1000);

                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(openButton, "scaleY", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setDuration(1000);

                pulseAnimator = new AnimatorSet();
                pulseAnimator.setInterpolator(new LinearInterpolator());
                pulseAnimator.playTogether(scaleXAnimator, scaleYAnimator);
            }
            // Guards against restarting a set that is already playing.
            if (!pulseAnimator.isRunning()) {
                pulseAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling matters because both animators repeat indefinitely; the field is cleared so a
     * later start builds a fresh set.
     */
    private void stopPulseAnimation() {
        try {
            if (pulseAnimator.isRunning()) {
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                EventTracker.getInstance().track("80000413","page","","","","close");
                finish();
            }
            break;
            case R.id.tv_agreement_toggle:
                agreementToggle.setSelected(!agreementToggle.isSelected());
                break;
            case R.id.tv_agreement_service: {
                WebBaseMiYuAct.startActivity(this, ApiUrls.VIP_AGREEMENT_URL, true);
            }
            break;

            case R.id.tv_open: {
                // Login is verified with checkLogin; when it returns false the click stops here.
                if (LoginHelper.isLogin()) {
                    if (!LoginHelper.checkLogin(this)) {
                        return;
                    }
                } else {
                    if (!LoginHelper.checkLogin(this)) {
                        return;
                    }
                }
                // The purchase dialog is only reached after the agreement is accepted.
                if (!agreementToggle.isSelected()) {
                    ToastUtils.showToast("请先阅读并同意《会员服务协议》再开通");
                } else {

                    EventTracker.getInstance().track("80000413","page","","","","click");

                    // onFinish closes this page after the dialog's flow ends; onDismiss hides the
                    // page's own dialog only while the activity is not destroyed.
                    presenter.showDialog(this, true, new ShareHelper2.ActionCallback() {

                        @Override
                        public void onFinish() {
                            finish();
                        }

                        @Override
                        public void onDismiss() {
                            if (!isDestroyed()) {
                                dismissDialog();
                            }
                        }
                    },fromSource);
                }
            }
            break;
        }
    }

    /**
     * BaseActivity hooks: this page opts out of the dark model and asks for a translucent status
     * bar.
     */
    @Override
    public boolean isDarkModel() {
        return false;
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the endlessly repeating pulse when the page is destroyed.
        stopPulseAnimation();
    }
}
