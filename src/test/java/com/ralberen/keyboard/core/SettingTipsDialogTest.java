/*
 * Opens the settings activity against the local backend and taps its two question-mark icons in
 * turn, reading the title of the newest dialog after each tap. The first tip is dismissed through
 * its OK view and must no longer be showing; for the second tip only the title is checked. The
 * activity is paused, stopped and destroyed in finally.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.usercenter.MineSettingMiYuAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.TestBackend;

/** The settings page's "?" marks explain the user-experience and the ad-push switches, each with its own tip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingTipsDialogTest {

    /**
     * Reads the dialog's title view by id; a layout without that view would make this throw.
     */
    private static String titleOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_setting_tips_title)).getText().toString();
    }

    @Test
    public void eachSwitchExplainsItselfAndTheTipCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        ActivityController<MineSettingMiYuAct> controller = Robolectric.buildActivity(MineSettingMiYuAct.class).setup();
        try {
            MineSettingMiYuAct activity = controller.get();
            activity.findViewById(R.id.iv_what_user_experience).performClick();
            // getLatestDialog returns the most recent dialog, so each lookup has to follow its own
            // tap directly.
            Dialog experience = ShadowDialog.getLatestDialog();
            assertEquals("用户体验计划", titleOf(experience));
            // Tapping OK must dismiss the tip before the second icon is tried.
            experience.findViewById(R.id.tv_setting_tips_ok).performClick();
            assertFalse(experience.isShowing());

            activity.findViewById(R.id.iv_what_ad_onoff).performClick();
            // After the second tap the newest dialog is the ad-push tip, not the one closed above.
            Dialog adPush = ShadowDialog.getLatestDialog();
            assertEquals("个性化推送", titleOf(adPush));
        } finally {
            // Runs even when an assertion fails, so the activity does not outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
