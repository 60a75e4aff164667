/*
 * Logs out, then checks AuthManager's premium and authorized flags across a refresh and a session
 * clear.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cyralin.llibrary.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Logged out, the keyboard's session is neither authorized nor premium, and the tool menu has no bar yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthManagerTest {

    @Test
    public void loggedOutIsNotPremium() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        // Logging out first means a session left by an earlier test does not count.
        LoginHelper.logout();
        AuthManager auth = AuthManager.getInstance();
        assertFalse(auth.isPremium());
        auth.refreshAuth(false);
        assertFalse(auth.isAuthorized());
        assertFalse(auth.isPremium());
        AuthManager.clearSession();
        assertFalse(auth.isPremium());
        // No keyboard is started here, so there is no tool item with id 1.
        assertNull(auth.getItemById(1));
    }
}
