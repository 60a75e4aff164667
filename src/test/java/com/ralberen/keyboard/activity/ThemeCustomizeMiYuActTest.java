package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.theme.drawables.NetWorkDrawableBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import backend.TestBackend;

/**
 * A VIP background stays locked in the theme editor: a user who is not a member and not logged in
 * gets the membership offer on save, and coming back from it without membership saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeCustomizeMiYuActTest {

    private ActivityController<ThemeCustomizeMiYuAct> editor;
    private String pictureUrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppContext(app).initialize();
        BackendServer server = TestBackend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pictureUrl = server.host() + "/files/cover_phrase.png";
    }

    @After
    public void tearDown() {
        if (editor != null) {
            editor.destroy();
        }
    }

    @Test
    public void vipBackgroundIsNotSavedWithoutMembership() throws Exception {
        editor = Robolectric.buildActivity(ThemeCustomizeMiYuAct.class).setup();
        ThemeCustomizeMiYuAct act = editor.get();
        act.onValueChanged(ThemeCustomizeMiYuAct.ThemeCustomizeEvents.BACKGROUND_DRAWABLE_EVENT,
                new NetWorkDrawableBuilder("vip", pictureUrl, pictureUrl, true));
        act.requestSave();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag("VipMaterialSelectDialog"));
        // No login offer: the membership offer is the only way on.
        assertNull(shadowOf(act).getNextStartedActivity());

        // Back from the offer without membership: nothing is saved.
        editor.pause().resume();
        long end = System.currentTimeMillis() + 2_000;
        while (!act.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(act.isFinishing());
    }
}
