package com.ralberen.keyboard.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.keyboard.AppContext;
import com.ralberen.shadow.advert.SdkInitializer;

/**
 * Keeps the user's consent to the privacy policy and user-experience programme, and shows the
 * consent page (activity.ExperienceMiYuAct) while it is not given.
 */
public class MyAlertWindowManager {

    /**
     * The one stored consent state (also read by AppUtils.isPrivacyAgreed and BugTagsManager):
     * true, the default, while the policy is still to be shown; false once the user agreed.
     */
    public static final String KEY_PRIVACY_DIALOG = "Business_p_p_dialog_key_v2";

    static final String CONSENT_PAGE = "com.ralberen.keyboard.activity.ExperienceMiYuAct";

    private static final MyAlertWindowManager INSTANCE = new MyAlertWindowManager();

    public static MyAlertWindowManager Instance() {
        return INSTANCE;
    }

    /** The screen the consent page was last opened for. */
    private WeakReference<Context> lastAsker;

    private MyAlertWindowManager() {
    }

    /** True while the user has not agreed to the privacy policy. */
    public boolean isNeedShowPrivacyPolicyDialog() {
        return CacheHelper.getProcessBoolean(AppContext.context, KEY_PRIVACY_DIALOG, true);
    }

    /** The policy counts as pending on the pages that only remind of it, too. */
    public boolean isNeedShowPrivacyPolicyDialogFake() {
        return isNeedShowPrivacyPolicyDialog();
    }

    /** Records the consent given on the consent page; the ad SDK, which waited for it, starts. */
    public void agreeExperience() {
        CacheHelper.putProcessBoolean(AppContext.context, KEY_PRIVACY_DIALOG, false);
        SdkInitializer.init(AppContext.context);
    }

    /** Opens the consent page in place of the welcome page while consent is pending; returns true if it did. */
    public boolean checkPolicyInWelcome(Activity activity) {
        if (!isNeedShowPrivacyPolicyDialog()) {
            return false;
        }
        activity.startActivity(consentPage(activity));
        activity.finish();
        return true;
    }

    /**
     * Returns true when the caller may go on. While consent is pending it opens the consent page
     * (which goes on to the home screen once the user agrees) and returns false.
     */
    public boolean checkShowPolicyDialog(Context context, boolean fromSelectPage, boolean finishCaller,
                                         Runnable onAgree, Runnable onReject) {
        if (!isNeedShowPrivacyPolicyDialog()) {
            return true;
        }
        // A screen that asks again (its steps and its resume both go on) gets no second page.
        if (lastAsker != null && lastAsker.get() == context) {
            return false;
        }
        lastAsker = new WeakReference<>(context);
        Intent intent = consentPage(context);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity && finishCaller) {
            ((Activity) context).finish();
        }
        return false;
    }

    /**
     * The consent page, activity.ExperienceMiYuAct, by its manifest name: this state is read by
     * the application and the ad SDK's start, which do not depend on the page's classes.
     */
    private static Intent consentPage(Context context) {
        return new Intent().setClassName(context, CONSENT_PAGE);
    }
}
