/*
 * Drives the privacy consent through the MyAlertWindowManager singleton and checks its effect on
 * four other accessors that report it, on the ad SdkInitializer and on the screens it opens. The
 * first test shows that before consent every accessor says no and SdkInitializer.init does not
 * start the SDK. It then shows that agreeExperience flips all of them and starts the SDK. The
 * second test shows that while consent is pending, checkPolicyInWelcome and checkShowPolicyDialog
 * open ExperienceMiYuAct instead of going on, and that after agreeing they let the caller proceed.
 */
package com.ralberen.keyboard.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.AppUtils;
import com.ralberen.biz.utils.DeviceUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.shadow.advert.SdkInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy consent: one stored state under all its names, gating the ad SDK and the welcome. */
@RunWith(RobolectricTestRunner.class)
public class MyAlertWindowManagerTest {

    @Test
    public void agreeingIsSeenUnderEveryNameAndLetsTheAdSdkStart() {
        Application app = RuntimeEnvironment.getApplication();
        MyAlertWindowManager consent = MyAlertWindowManager.Instance();
        // Cleared first, so the initialized checks below reflect this test's calls and not an
        // earlier run.
        SdkInitializer.sInitialized = false;

        assertTrue(consent.isNeedShowPrivacyPolicyDialog());
        assertFalse(AppContext.isAgreed() || AppUtils.isPrivacyAgreed() || DeviceUtils.isPrivacyAccepted()
                || BugTagsManager.getInstance().agreePrivacyPolicy());
        // Called while consent is pending; the next line proves the start is held back rather than
        // run.
        SdkInitializer.init(app);
        assertFalse("the ad SDK started before consent", SdkInitializer.isInitialized());

        consent.agreeExperience();

        assertFalse(consent.isNeedShowPrivacyPolicyDialog());
        assertTrue(AppContext.isAgreed() && AppUtils.isPrivacyAgreed() && DeviceUtils.isPrivacyAccepted()
                && BugTagsManager.getInstance().agreePrivacyPolicy());
        // Agreeing starts the ad SDK that waited for it.
        assertTrue(SdkInitializer.isInitialized());
    }

    @Test
    public void pendingConsentOpensTheConsentPageInPlaceOfTheWelcome() {
        Activity welcome = Robolectric.buildActivity(Activity.class).setup().get();

        // Returns true while consent is pending, after starting the consent page and finishing the
        // welcome activity.
        assertTrue(MyAlertWindowManager.Instance().checkPolicyInWelcome(welcome));

        assertEquals("com.ralberen.keyboard.activity.ExperienceMiYuAct",
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        Activity steps = Robolectric.buildActivity(Activity.class).setup().get();
        // checkShowPolicyDialog returns false while consent is pending; called twice, it still
        // starts the consent page only once, as the null after the first intent shows.
        assertFalse(MyAlertWindowManager.Instance().checkShowPolicyDialog(steps, true, false, null, null));
        assertFalse(MyAlertWindowManager.Instance().checkShowPolicyDialog(steps, true, false, null, null));
        assertEquals("com.ralberen.keyboard.activity.ExperienceMiYuAct",
                shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
        assertEquals("one page per asking screen", null, shadowOf(steps).getNextStartedActivity());

        MyAlertWindowManager.Instance().agreeExperience();
        // Once consent is given, this check returns true so the caller proceeds, and the welcome
        // check neither starts anything nor finishes its activity.
        assertTrue(MyAlertWindowManager.Instance().checkShowPolicyDialog(steps, true, false, null, null));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(MyAlertWindowManager.Instance().checkPolicyInWelcome(next));
        assertFalse(next.isFinishing());
    }
}
