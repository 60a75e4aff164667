package com.ralberen.keyboard.core;

import java.util.concurrent.TimeUnit;
import org.robolectric.util.ReflectionHelpers;
import com.ralberen.biz.utils.ClickUtils;
import backend.TestBackend;
import static org.junit.Assert.assertFalse;
import android.inputmethodservice.InputMethodService;
import android.widget.PopupWindow;
import com.google.gson.Gson;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.biz.bean.GameCommonBean;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.theme.ThemeManager;
import org.junit.Before;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.chocolateime.Engine;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.biz.utils.JumpMiYuAct;
import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.activity.ToolSortMiYuAct;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.Test;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import android.app.Activity;
import com.ralberen.biz.BusinessService;
import com.ralberen.biz.utils.ConfigManager;
import com.ralberen.keyboard.R;
import com.ralberen.biz.utils.ClickUtils;
import com.ralberen.keyboard.CustomWordManager;
import com.ralberen.keyboard.activity.SoundSettingMiYuAct;
import com.ralberen.keyboard.bean.CustomWord;
import com.ralberen.keyboard.manage.MyAlertWindowManager;
import com.ralberen.keyboard.util.ContentUtil;

import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A tap on a tool of the candidate bar's tool strip: switches flip their setting, the screens open,
 * the backup dialog backs up to the phone and restores from it, the game keyboard shows the game's
 * phrases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class AuthManagerToolClickTest {

    private MiYuIMEService startKeyboard() {
        return startKeyboard(null);
    }

    /** The keyboard started on the field when one is given (input goes into it). */
    private MiYuIMEService startKeyboard(EditText field) {
        MiYuIMEService service = Robolectric.setupService(MiYuIMEService.class);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = GAME;
        if (field != null) {
            com.ralberen.keyboard.KeyboardWindowToken.connect(service, field, info);
        } else {
            com.ralberen.keyboard.KeyboardWindowToken.attach(service);
        }
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", info);
        service.setInputView(service.onCreateInputView());
        service.setCandidatesView(service.onCreateCandidatesView());
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        service.findTopContainer().reloadTheme();
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** The screen started next; the keyboard's starts go through the trampoline, which is run. */
    private static Intent nextStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && JumpMiYuAct.class.getName().equals(next.getComponent().getClassName())) {
            ActivityController<JumpMiYuAct> trampoline = Robolectric.buildActivity(JumpMiYuAct.class, next).create();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            trampoline.destroy();
        }
        return next;
    }

    private static void tap(int toolId) {
        // A second apart, as a user taps: closer taps are one fast double click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AuthManager.getInstance().getItemById(toolId).getView().performClick();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        // The last click's time is static; the clock starts anew in each test.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
    }

    @Test
    public void switchToolsFlipTheirSetting() {
        startKeyboard();
        boolean night = SettingsStore.isNightMode();
        tap(7);
        assertNotEquals(night, SettingsStore.isNightMode());

        // Cloud input (on once the privacy policy is agreed) goes round: wifi only, all networks, off.
        CacheHelper.putProcessBoolean(RuntimeEnvironment.getApplication(), "Business_p_p_dialog_key_v2", false);
        SettingsStore.setCloudInput(0);
        tap(8);
        assertEquals(1, SettingsStore.getCloudInput());
        tap(8);
        assertEquals(2, SettingsStore.getCloudInput());
        tap(8);
        assertEquals(0, SettingsStore.getCloudInput());
    }

    /** Backup and restore to the phone: learned words and settings, lost and restored, come back. */
    @Test
    public void localBackupAndRestoreBringBackWordsAndSettings() throws Exception {
        MiYuIMEService service = startKeyboard();
        Engine engine = service.getEngine();
        assertTrue(engine.setupSession(service.getApplicationInfo().dataDir));
        engine.selectLanguage("zh_CN");
        engine.updateWordFrequency("备份词");
        SettingsStore.setNightMode(true);
        File userData = new File(service.getFilesDir(), "userdata.dat");

        new File(SettingsStore.backupFile).delete();
        tap(10);
        tapDialogText("本地备份");
        // The settings are the last thing that the backup writes.
        assertTrue(TestBackend.waitUntil(() -> new File(SettingsStore.backupFile).length() > 0));
        byte[] backedUp = Files.readAllBytes(userData.toPath());
        assertArrayEquals(backedUp, Files.readAllBytes(new File(SettingsStore.backupDir, "userdata.dat").toPath()));

        // The words and settings are lost, then restored from the phone's backup.
        userData.delete();
        SettingsStore.setNightMode(false);
        tap(10);
        tapDialogText("本地还原");
        // The settings are the last thing that the restore reads.
        assertTrue(TestBackend.waitUntil(SettingsStore::isNightMode));
        assertArrayEquals(backedUp, Files.readAllBytes(userData.toPath()));
    }

    /** A tap on the text of the dialog that shows (the backup dialog's local actions). */
    private static void tapDialogText(String text) {
        View found = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        found.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sortAndMoreSettingsOpenTheirScreens() {
        startKeyboard();
        // Key sound (its click passes the one click check of the launch; no click came before).
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        tap(5);
        assertEquals(SoundSettingMiYuAct.class.getName(), nextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        tap(16);
        Intent sort = nextStartedActivity();
        assertEquals(ToolSortMiYuAct.class.getName(), sort.getComponent().getClassName());

        tap(12);
        Intent settings = nextStartedActivity();
        assertEquals(SettingMiYuAct.class.getName(), settings.getComponent().getClassName());

        tap(17);
        Intent themes = nextStartedActivity();
        assertEquals(InputRelatedMiYuAct.class.getName(), themes.getComponent().getClassName());
        assertEquals(0, themes.getIntExtra(InputRelatedMiYuAct.EXTRA_INDEX, -1));
    }

    private static final String GAME = "com.example.game";

    /**
     * In landscape, the game keyboard tool turns game mode on: the game's phrases show in its bar,
     * in the game theme; a second tap turns it off and the user's theme back.
     */
    @Test
    @Config(qualifiers = "land")
    public void gameKeyboardShowsTheGamesPhrases() {
        AppCloudBean cloud = UserManager.INSTANCE.getAppCloudBean();
        UserManager.setAppCloudBean(new Gson().fromJson("{\"game_keyboard_config_cloud\":{\"onoff\":true}}", AppCloudBean.class));
        PhraseRepository.getInstance().addPhrase(GAME, GameCommonBean.PhrasesBean.create("集合推塔", 0));
        try {
            ThemeManager.applyTheme(ThemeManager.BUILT_IN_GOOGLE);
            // Game mode is static: an earlier keyboard's is over.
            GameKeyboardController.gameModeEnabled = false;
            MiYuIMEService service = startKeyboard();
            tap(18);
            assertTrue(GameKeyboardController.isGameModeEnabled());
            assertEquals(ThemeManager.BUILT_IN_GAME, ThemeManager.getThemeName());
            ShadowLooper.idleMainLooper();
            PopupWindow bar = ReflectionHelpers.getField(service.getSessionHelper().getGameModeHelper(), "barWindow");
            assertTrue(bar.isShowing());
            assertTrue(findText(bar.getContentView(), "集合推塔") != null);
            // A second tap ends game mode: the keyboard shows again.
            tap(18);
            assertFalse(GameKeyboardController.isGameModeEnabled());
            assertFalse(bar.isShowing());
            // The theme chosen before comes back.
            assertEquals(ThemeManager.BUILT_IN_GOOGLE, ThemeManager.getThemeName());
        } finally {
            ThemeManager.resetDefaultTheme();
            PhraseRepository.getInstance().clear();
            UserManager.setAppCloudBean(cloud);
        }
    }

    /** The items the lists and pagers of this view tree show. */
    private static int listed(View view) {
        int count = 0;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            count += ((RecyclerView) view).getAdapter().getItemCount();
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            count += ((AdapterView<?>) view).getAdapter().getCount();
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            count += ((ViewPager) view).getAdapter().getCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += listed(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /** The tool's panel, once the items it loads are there. */
    private static View panelOf(int toolId) throws InterruptedException {
        tap(toolId);
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < 200 && listed(panel) == 0; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return panel;
    }

    /** The business service that the app binds (its sessions fetch the stickers and phrases). */
    private static void bindBusiness(Application app) {
        BusinessService business = Robolectric.setupService(BusinessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BusinessService.class),
                business.onBind(new Intent(app, BusinessService.class)));
    }

    @Test
    public void panelToolsShowTheirContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyAlertWindowManager.Instance().agreeExperience();
        bindBusiness(app);
        CustomWordManager.getInstance().reload();
        CustomWordManager.getInstance().addWord(new CustomWord(0, "下周一交周报", ContentUtil.getType("下周一交周报")));
        startKeyboard();

        // Private words: the user's custom words.
        assertEquals(1, listed(panelOf(4)));
        // Blossom texts: the server's two tabs of texts.
        assertEquals(2, ((ViewPager) panelOf(13)).getAdapter().getCount());
        // Stickers: the server's, through the business service.
        assertTrue(listed(panelOf(15)) > 0);
    }

    /** Stickers: a tap on one writes that sticker, and nothing after it, into the field. */
    @Test
    public void stickersToolCommitsTheTappedStickerAlone() throws Exception {
        MyAlertWindowManager.Instance().agreeExperience();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        EditText field = new EditText(host.get());
        host.get().setContentView(field);
        MiYuIMEService service = startKeyboard(field);
        bindBusiness(RuntimeEnvironment.getApplication());
        View panel = panelOf(15);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        panel.findViewById(R.id.item_quick_phrases_view_fl).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[微笑]", field.getText().toString());
        service.onDestroy();
        host.destroy();
    }

    /** Quick phrases: the popup shows the server's phrase tabs; a tap on a phrase writes it into the field. */
    @Test
    public void quickPhrasesToolCommitsATappedPhrase() throws Exception {
        // The user agreed at the app's start, which asks the server for its config (the phrase tabs).
        MyAlertWindowManager.Instance().agreeExperience();
        ConfigManager.getInstance().requestConfig(null);
        assertTrue(TestBackend.waitUntil(() -> UserManager.getPhraseTabList() != null));
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        EditText field = new EditText(host.get());
        host.get().setContentView(field);
        MiYuIMEService service = startKeyboard(field);
        bindBusiness(RuntimeEnvironment.getApplication());
        // The field asked for the keyboard: its input view shows, and the window manager lays its
        // window out at the screen's width, as tall as it asks.
        ReflectionHelpers.setField(InputMethodService.class, service, "mShowInputRequested", true);
        service.updateInputViewShown();
        service.onWindowShown();
        ShadowLooper.idleMainLooper();
        View window = service.getWindow().getWindow().getDecorView();
        int width = window.getResources().getDisplayMetrics().widthPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, width, window.getMeasuredHeight());

        View panel = panelOf(19);
        RecyclerView phrases = panel.findViewById(R.id.quick_phrases_view_rv);
        for (int i = 0; i < 200 && phrases.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        TextView phrase = phrases.getChildAt(0).findViewById(R.id.item_quick_phrases_view_tv_title);
        assertTrue(phrase.isShown() && phrase.getHeight() > 0);
        String text = phrase.getText().toString();
        ((View) phrase.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text, field.getText().toString());
        // The keyboard goes (its popups close with it).
        service.onDestroy();
        host.destroy();
    }
}
