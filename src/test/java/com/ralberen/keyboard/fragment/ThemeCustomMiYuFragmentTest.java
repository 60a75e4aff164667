package com.ralberen.keyboard.fragment;

import static com.ralberen.keyboard.theme.TestThemes.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.theme.BaseTheme;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import backend.TestBackend;

/**
 * A theme made in the theme editor: saving it (the user comes back from the login offer without
 * logging in) makes a theme package, the themes page's custom tab lists it, and applying it from
 * its preview makes it the keyboard's theme with the chosen key text colour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeCustomMiYuFragmentTest {

    private Application app;
    private ActivityController<ThemeCustomizeMiYuAct> editor;
    private ActivityController<InputRelatedMiYuAct> themes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        // The application's start, as MiYuApplication runs it.
        new AppContext(app).initialize();
        TestBackend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The preview opens only while this app's keyboard is the default one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.ralberen.keyboard.MiYuIMEService");
    }

    @After
    public void tearDown() {
        if (themes != null) {
            themes.destroy();
        }
        if (editor != null) {
            editor.destroy();
        }
    }

    @Test
    public void savedCustomThemeIsListedAndApplies() throws Exception {
        final int red = Color.rgb(220, 20, 20);
        editor = Robolectric.buildActivity(ThemeCustomizeMiYuAct.class).setup();
        final ThemeCustomizeMiYuAct act = editor.get();
        // The key text page reports the colour picked on its bar.
        act.onValueChanged(ThemeCustomizeMiYuAct.ThemeCustomizeEvents.KEY_TEXT_COLOR_EVENT, red);
        act.requestSave();
        // Not logged in: the login offer opens; the user comes back without logging in.
        editor.pause().resume();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return act.isFinishing();
            }
        });
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(ThemeCustomizeMiYuAct.ThemeCustomizeEvents.RESULT_OK_CODE, shadowOf(act).getResultCode());
        final String signature = result.getStringExtra("theme.signature");
        assertNotNull(signature);

        Intent intent = new Intent(app, InputRelatedMiYuAct.class)
                .putExtra(InputRelatedMiYuAct.EXTRA_INDEX, 0)
                .putExtra(InputRelatedMiYuAct.EXTRA_THEME_TAB, IMEThemeMiYuFragment.TAB_CUSTOM);
        themes = Robolectric.buildActivity(InputRelatedMiYuAct.class, intent).setup();
        final IMEThemeMiYuFragment page = (IMEThemeMiYuFragment) themes.get().getFragment(0);
        final ThemeCustomMiYuFragment[] custom = new ThemeCustomMiYuFragment[1];
        final int[] position = {-1};
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    if (f instanceof ThemeCustomMiYuFragment) {
                        custom[0] = (ThemeCustomMiYuFragment) f;
                    }
                }
                if (custom[0] == null || custom[0].adapter == null) {
                    return false;
                }
                for (int i = 0; i < custom[0].adapter.getCount(); i++) {
                    if (signature.equals(custom[0].adapter.getItem(i).getSignature())) {
                        position[0] = i;
                    }
                }
                return position[0] >= 0;
            }
        });

        // A tap on it opens its preview, whose button applies it.
        custom[0].gridView.performItemClick(null, position[0], position[0]);
        assertTrue(custom[0].isDialogShowing());
        custom[0].dialog.apply();

        assertEquals(signature, ThemeManager.getThemeName());
        assertTrue(ThemeManager.isCustomThemeActive());
        assertEquals(red, BaseTheme.keyTextColor);
        CustomThemeEntity applied = custom[0].dialog.getTheme();
        assertTrue(applied.isCustomPkg());
    }
}
