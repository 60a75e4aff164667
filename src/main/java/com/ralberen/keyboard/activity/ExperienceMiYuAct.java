/*
 * Shows a consent page whose text carries three tappable links, each opening a web page, plus a
 * permission notice, and waits for the user to agree or reject. Agreeing records consent through
 * MyAlertWindowManager, logs an event, stores a timestamp and opens SettingMiYuAct with extras
 * that depend on privacy status, a cached guide flag and GuidePopupManager. On two device models
 * the next page starts without clearing the task and this one closes 800 ms later. On all other
 * models the task is cleared and this page finishes at once.
 */
package com.ralberen.keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.core.AgreementUrls;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.GuidePopupManager;
import com.ralberen.biz.utils.DeviceUtils;
import com.ralberen.biz.utils.StatusBarUtils;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.manage.MyAlertWindowManager;
import com.cyralin.llibrary.base.BaseLibraryActivity;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

public class ExperienceMiYuAct extends BaseLibraryActivity implements View.OnClickListener {

    /**
     * Device model strings checked in goToNextPage; only an exact, case-sensitive match selects
     * the delayed-finish path.
     */
    private static final String MODEL_V1821A = "V1821A";
    private static final String MODEL_VIVO_NEX_S = "vivo NEX S";
    public static final int REQUEST_CODE = 10001;

    private TextView titleView;
    private TextView permissionTipsView;
    private AppCompatTextView agreeButton;
    private AppCompatTextView rejectButton;
    /**
     * Resolved once, when the instance is built, from the application context, and shared by all
     * three link spans.
     */
    int spanColor = ContextCompat.getColor(ContextUtils.getContext(), R.color.color_common_btn);
    /**
     * Each span draws its range bold in spanColor with no underline, and opens WebBaseMiYuAct with
     * a title string and one of the AgreementUrls addresses; only the title and URL differ between
     * the three spans.
     */
    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(spanColor);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }

        @Override
        public void onClick(View widget) {
            WebBaseMiYuAct.startActivity(ExperienceMiYuAct.this, StringUtils.getString(R.string.user_agreement), AgreementUrls.USER_AGREEMENT_URL);
        }
    };
    ClickableSpan protocolSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(spanColor);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }
        @Override
        public void onClick(View widget) {
            WebBaseMiYuAct.startActivity(ExperienceMiYuAct.this, StringUtils.getString(R.string.user_protocol), AgreementUrls.USER_PROTOCOL_URL);
        }
    };
    ClickableSpan childrenProtocolSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(spanColor);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }
        @Override
        public void onClick(View widget) {
            WebBaseMiYuAct.startActivity(ExperienceMiYuAct.this, StringUtils.getString(R.string.children_user_protocol), AgreementUrls.CHILDREN_PROTOCOL_URL);
        }
    };

    //启动方法
    public static void start(Activity activity) {
        // Starting this page also finishes the calling activity, so going back does not return to
        // it.
        Intent intent = new Intent(activity, ExperienceMiYuAct.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBar(this, true, true, false);
        setContentView(R.layout.activity_experience_layout);
        titleView = (TextView) findViewById(com.zy.tp.R.id.title);
        permissionTipsView = (TextView) findViewById(R.id.tv_qx_tips);
        agreeButton = (AppCompatTextView) findViewById(R.id.agree);
        rejectButton = (AppCompatTextView) findViewById(R.id.reject);
        agreeButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        // The views must be bound before this call, because setupAgreementContent writes into
        // titleView and permissionTipsView.
        setupAgreementContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a show event on every resume, including returns from the link pages, not only on
        // first display.
        EventTracker.getInstance().track("80000007", "page", "show");
    }

    private void setupAgreementContent() {
        String agreementContent = StringUtils.getString(R.string.experience_content);

        // The setSpan offsets below are fixed character positions in the experience_content
        // string, start inclusive and end exclusive, so 67 to 76 covers 9 characters. If that
        // string is edited or translated, the links no longer line up, and an end past the string
        // length makes setSpan throw.
        SpannableStringBuilder spanneString = new SpannableStringBuilder(agreementContent);
        //指定位置文本设置不同的样式
        spanneString.setSpan(protocolSpan, 67, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(agreementSpan, 77, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(childrenProtocolSpan, 121, 133, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //要让点击事件生效还要设置MovementMethod
        titleView.setText(spanneString);
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped link range from flashing a background colour
        // when touched.
        titleView.setHighlightColor(Color.TRANSPARENT);
        // Html.fromHtml renders two bold headings, each followed on the next line by grey text.
        permissionTipsView.setText(Html.fromHtml("" +
                "<strong>设备权限</strong><br><font color='#999999'>用户保证您的账号安全，实现安全风控的目的</font><br>" +
                "<strong>存储权限</strong><br>" +
                "<font color='#999999'>为了缓存数据信息，我们需要获取您的存储权限</font>"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.agree) {
            // Disabling the button before navigating keeps a quick second tap from recording
            // consent and launching the next page twice.
            agreeButton.setClickable(false);
            MyAlertWindowManager.Instance().agreeExperience();
            EventTracker.getInstance().track("80000008", "page", "click");
            goToNextPage();
        } else if (id == R.id.reject) {
            EventTracker.getInstance().track("80000009", "page", "click");
            finishSelf();
        }
    }

    private void goToNextPage() {

        // Returns early if the page is already closing, so no timestamp is stored and no second
        // activity starts.
        if (isFinishing()) {
            return;
        }

        // Stores the current time in milliseconds under a fixed key before either navigation
        // branch runs.
        CacheHelper.putLong(ExperienceMiYuAct.this, "Main_to_set_inputmethod", System.currentTimeMillis());

        //判断隐私签署
        Intent intentActivity = new Intent(this, SettingMiYuAct.class);
        // The type extra is set to 4 when privacy has not been accepted or the manager asks for
        // the privacy dialog; otherwise the extra is absent and the receiver falls back to its own
        // default.
        if (!DeviceUtils.isPrivacyAccepted() || MyAlertWindowManager.Instance().isNeedShowPrivacyPolicyDialogFake()) {
            intentActivity.putExtra("type", 4);
        }
        //机型适配
        String deviceModel = DeviceUtils.getDeviceModel();
        // On these two models the intent keeps its default flags, and this page closes through
        // finishDelayed rather than at once.
        if (MODEL_V1821A.equals(deviceModel) || MODEL_VIVO_NEX_S.equals(deviceModel)) {
            startActivity(intentActivity);
            finishDelayed();
        } else {
            // The extra ends up true only when the cached flag (true when unset) and
            // shouldShowGuide("1") both hold; otherwise it is false. setGuideShown(true) is called
            // in every case except a true cached flag with shouldShowGuide returning false.
            boolean needGuidance = CacheUtils.getBoolean(ExperienceMiYuAct.this, "gif_guidance_show", true);
            //开启gif教程并且当前用户没展示过，跳转到 GIF教程
            if (needGuidance) {
                if (GuidePopupManager.shouldShowGuide("1")) {
                    //记录展示过了GIF教程
                    GuidePopupManager.setGuideShown(true);
                } else {
                    needGuidance = false;
                }
            } else {
                //记录展示过了GIF教程
                GuidePopupManager.setGuideShown(true);
            }

            intentActivity.putExtra("intent_gif_guidance", needGuidance);
            // setFlags replaces any earlier flags, then NEW_TASK is added. CLEAR_TASK only takes
            // effect together with NEW_TASK, so the settings page becomes the sole activity in a
            // fresh task.
            intentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentActivity);
            finish();
        }
    }

    // Closes this page shortly after the next one has been started.
    public void finishDelayed() {
        try {
            // After 800 ms, finish runs on the main handler unless the page is already finishing.
            // Any exception thrown while posting is printed, and the page then stays open.
            ContextUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 800L);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    // Back navigation is disabled on this page.
    @Override
    public void onBackPressed() {

    }

    public interface OnFinishedListener {
        void onFinished();
    }

    public interface OnRejectListener {
        void onDismissed();
    }
}
