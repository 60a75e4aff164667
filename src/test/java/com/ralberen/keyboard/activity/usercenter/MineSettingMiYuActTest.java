/*
 * Builds the settings page against the test backend and checks titles, navigation and two
 * persisted switches. Switch state is read from the resource id each icon was created from. The
 * state is stored through CacheHelper under fixed keys, so a second page built from the same
 * storage must show the icons the first left. Turning user experience off goes through a
 * confirmation dialog that clears two stored agreements.
 */
package com.ralberen.keyboard.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ImageView;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.core.UserExperienceCloseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.TestBackend;

/** The settings page's switches are stored, and a new page shows them as they were left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineSettingMiYuActTest {

    /**
     * Returns the drawable resource id the icon was inflated from, which tells the on and off
     * states apart.
     */
    private static int iconOf(MineSettingMiYuAct activity, int id) {
        ImageView view = activity.findViewById(id);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Each row shows its title; the input settings row opens the input settings. */
    @Test
    public void rowsShowTheirTitles() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        // visible() attaches the page to a window after setup.
        ActivityController<MineSettingMiYuAct> page = Robolectric.buildActivity(MineSettingMiYuAct.class).setup().visible();
        MineSettingMiYuAct activity = page.get();
        assertEquals("账号设置", ((TextView) activity.findViewById(R.id.tv_go_account_setting)).getText().toString());
        TextView input = activity.findViewById(R.id.tv_go_input_setting);
        assertEquals("输入设置", input.getText().toString());
        input.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputRelatedMiYuAct.class.getName(), opened.getComponent().getClassName());
        // The input settings screen is opened with index 2 in "intent_extra_index"; -1 is the
        // default the extra is read with, so it only shows when the extra is absent.
        assertEquals(2, opened.getIntExtra("intent_extra_index", -1));
        page.destroy();
    }

    @Test
    public void switchesPersist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before ApiUrls loads, so later server tests in this JVM keep the test server's host.
        TestBackend.start(app);
        ActivityController<MineSettingMiYuAct> first = Robolectric.buildActivity(MineSettingMiYuAct.class).setup();
        MineSettingMiYuAct activity = first.get();
        // With fresh storage both switches start off.
        assertEquals(R.drawable.ic_onof_off, iconOf(activity, R.id.iv_ad_onoff));
        assertEquals(R.drawable.ic_onof_off, iconOf(activity, R.id.iv_onof_user_experience));

        activity.findViewById(R.id.iv_ad_onoff).performClick();
        activity.findViewById(R.id.iv_onof_user_experience).performClick();
        // Read with default false, a true here can only come from the stored value written by the
        // click.
        assertTrue(CacheHelper.getBoolean(app, "Business_advertising_push", false));
        assertTrue(CacheHelper.getBoolean(app, "Main_has_agree_user_experience", false));
        first.destroy();

        // A new page, built after the first is destroyed, only has storage to go by.
        ActivityController<MineSettingMiYuAct> second = Robolectric.buildActivity(MineSettingMiYuAct.class).setup();
        activity = second.get();
        assertEquals(R.drawable.ic_onof_on, iconOf(activity, R.id.iv_ad_onoff));
        assertEquals(R.drawable.ic_onof_on, iconOf(activity, R.id.iv_onof_user_experience));

        // Turning the experience off asks first; confirming clears both agreements.
        activity.findViewById(R.id.iv_onof_user_experience).performClick();
        UserExperienceCloseDialog dialog = (UserExperienceCloseDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_setting_tips_ok).performClick();
        // Read with default true, so false proves an explicit false was stored for both
        // agreements.
        assertFalse(CacheHelper.getBoolean(app, "Main_has_agree_user_experience", true));
        assertFalse(CacheHelper.getBoolean(app, "Main_has_agree_user_lexicon", true));
        // The confirmed dialog also sets the page's own icon back to off.
        assertEquals(R.drawable.ic_onof_off, iconOf(activity, R.id.iv_onof_user_experience));
        second.destroy();
    }
}
