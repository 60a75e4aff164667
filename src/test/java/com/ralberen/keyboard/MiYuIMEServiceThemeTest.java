package com.ralberen.keyboard;

import backend.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import android.widget.EditText;

import com.ralberen.KeyboardVipHelper;
import com.ralberen.biz.BusinessService;
import com.ralberen.keyboard.core.BizClientProvider;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.theme.CustomTheme;
import com.ralberen.keyboard.theme.TestThemes;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Applying a theme from the theme lists while the keyboard is up: the service reloads it, and its
 * keyboard draws the letter keys in the theme's key text colour; VIP themes and coupons as the
 * keyboard shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceThemeTest {

    private ActivityController<Activity> host;
    private ServiceController<MiYuIMEService> controller;
    private MiYuIMEService service;

    @Before
    public void setUp() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;

        host = Robolectric.buildActivity(Activity.class).setup();
        EditText field = new EditText(host.get());
        host.get().setContentView(field);
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        controller = Robolectric.buildService(MiYuIMEService.class).create();
        service = controller.get();
        KeyboardWindowToken.connect(service, field, editorInfo);
        service.onCreateInputView();
        service.onStartInput(editorInfo, false);
        service.onStartInputView(editorInfo, false);
    }

    @After
    public void tearDown() {
        controller.destroy();
        host.destroy();
    }

    /** The text colour the keyboard view draws the letter key "q" with. */
    private int letterKeyColor() {
        Object view = ReflectionHelpers.getField(service, "keyboardView");
        android.inputmethodservice.Keyboard.Key[] keys = ReflectionHelpers.getField(view, "keys");
        Object[] states = ReflectionHelpers.getField(view, "keyStates");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].codes != null && keys[i].codes.length > 0 && keys[i].codes[0] > 0
                    && !keys[i].modifier && keys[i].codes[0] != ' ' && keys[i].codes[0] != '\n') {
                return ReflectionHelpers.getField(states[i], "normalColor");
            }
        }
        throw new AssertionError("no letter key");
    }

    @Test
    public void appliedThemeIsWhatTheKeyboardDraws() throws Exception {
        int before = letterKeyColor();
        int green = Color.rgb(0, 200, 0);
        assertNotEquals(green, before);

        // A theme package on disk, as a download or the theme editor leaves it.
        TestThemes.themePackage("green_keys", green);
        ThemeRepository.applyTheme(ThemeRepository.findTheme("green_keys"));

        assertEquals("green_keys", ThemeManager.getThemeName());
        assertTrue(ThemeManager.isCustomThemeActive());
        assertEquals(green, letterKeyColor());

        // The service hears of a theme by its stored time (in seconds): the user's next choice is later.
        Thread.sleep(1100);
        ThemeRepository.applyTheme(ThemeRepository.findTheme(ThemeManager.BUILT_IN_DEFAULT));
        assertEquals(before, letterKeyColor());
    }

    /** The keyboard's height, laid out at the screen's width, with the input view made anew. */
    private int keyboardHeight() {
        View input = service.onCreateInputView();
        int width = input.getResources().getDisplayMetrics().widthPixels;
        input.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return input.getMeasuredHeight();
    }

    /** A theme editor's package with its own background picture keeps the keyboard's height. */
    @Test
    public void customBackgroundPictureKeepsTheKeyboardHeight() throws Exception {
        int stock = keyboardHeight();
        File dir = TestThemes.themePackage("picture_bg", Color.rgb(0, 0, 200));
        ImageIO.write(new BufferedImage(320, 197, BufferedImage.TYPE_INT_RGB), "png",
                new File(dir, CustomTheme.KEYBOARD_BG_FILE));
        ThemeRepository.applyTheme(ThemeRepository.findTheme("picture_bg"));

        assertEquals(stock, keyboardHeight());
    }

    /** A VIP theme in use without a login gives way to the default theme once the keyboard hides. */
    @Test
    public void vipThemeWithoutLoginIsDroppedWhenTheKeyboardHides() throws Exception {
        File dir = TestThemes.themePackage("vip_keys", Color.rgb(0, 0, 200));
        assertTrue(new File(dir, CustomTheme.VIP_FILE).createNewFile());
        ThemeRepository.applyTheme(ThemeRepository.findTheme("vip_keys"));
        assertTrue(ThemeManager.isVipTheme());

        service.onWindowShown();
        shadowOf(Looper.getMainLooper()).idle();
        service.onWindowHidden();

        assertEquals(SettingsStore.getDefaultTheme(), ThemeManager.getThemeName());
    }

    /** A logged-in user's keyboard asks the business service for the VIP coupons and keeps them. */
    @Test
    public void loggedInKeyboardTakesTheCouponsOfTheBusinessService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BusinessService business = Robolectric.setupService(BusinessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BusinessService.class),
                business.onBind(new Intent(app, BusinessService.class)));
        BizClientProvider.getBusiness(app);
        shadowOf(Looper.getMainLooper()).idle();
        // No coupon asked for yet today (the helper keeps its state for the process).
        ReflectionHelpers.setField(KeyboardVipHelper.INSTANCE, "mLastRequestCouponTime", 0L);
        ReflectionHelpers.setField(KeyboardVipHelper.INSTANCE, "mCouponRequesting", false);
        try {
            assertTrue(TestBackend.login(app, "13800138031"));
            service.onWindowShown();
            List<?> coupons = ReflectionHelpers.getField(KeyboardVipHelper.INSTANCE, "mCouponList");
            assertTrue(TestBackend.waitUntil(() -> !coupons.isEmpty()));
        } finally {
            LoginHelper.logout();
            ReflectionHelpers.setStaticField(BizClientProvider.class, "client", null);
            ReflectionHelpers.setStaticField(BizClientProvider.class, "binding", false);
        }
    }
}
