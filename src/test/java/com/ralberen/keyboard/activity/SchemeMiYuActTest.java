/*
 * Builds the deep-link activity and checks where it leads. Created with no data, it starts the
 * welcome screen and finishes itself during setup. A view intent for the pay-return path resolves
 * to it through the package's declared intent filters. The app's own application class is
 * configured here.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.splash.WelcomeMiYuAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A scheme://app.example link opens the deep-link screen, which starts the app at its launcher when it is not running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class SchemeMiYuActTest {

    @Test
    public void deepLinkOpensTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SchemeMiYuAct.class).setup();
        // The started welcome screen is read from the application's shadow right after setup, so
        // the launch happens during creation.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeMiYuAct.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void payReturnLinkResolvesToTheSchemeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("scheme://app.example/alipaySignResult"));
        // MATCH_DEFAULT_ONLY only matches filters that include the DEFAULT category, so this also
        // checks that the deep-link filter declares it.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SchemeMiYuAct.class.getName(), target.activityInfo.name);
    }

    @Test
    public void deepLinkScreenClosesOnceTheLauncherStarts() {
        SchemeMiYuAct scheme = Robolectric.buildActivity(SchemeMiYuAct.class).setup().get();
        assertEquals(WelcomeMiYuAct.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Finishing is already under way right after setup, so the screen calls finish in the same
        // pass that starts the launcher.
        assertTrue(scheme.isFinishing());
    }
}
