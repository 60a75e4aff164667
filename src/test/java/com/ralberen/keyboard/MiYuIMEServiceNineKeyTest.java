package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.TestBackend;
import com.cyralin.llibrary.utils.ThreadUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.cache.CacheUtils;

/**
 * The keyboard as the system starts it on a plain text field (the nine-key pinyin layout, no
 * switch by the test): its keys are tapped through the key view as a finger does.
 */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceNineKeyTest {

    private ActivityController<Activity> host;
    private EditText field;
    private MiYuIMEService service;
    private ServiceController<MiYuIMEService> serviceController;
    private View window;

    @Before
    public void setUp() throws Exception {
        KeyboardStart start = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        host = start.host;
        field = start.field;
        serviceController = start.controller;
        service = start.service;
        // The field asked for the keyboard: its input view shows, and its window.
        ReflectionHelpers.setField(InputMethodService.class, service, "mShowInputRequested", true);
        service.updateInputViewShown();
        service.onWindowShown();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        window = service.getWindow().getWindow().getDecorView();
        layout();
    }

    /**
     * A frame of the screen: the window manager lays the keyboard's window out at the screen's
     * width, as tall as it asks, and draws it (the candidate bar places its cells as it draws).
     */
    private void layout() {
        // The bar places its cells on its work looper too; the main looper then lays it out.
        shadowOf(ThreadUtils.getWorkLooper()).idle();
        ShadowLooper.idleMainLooper();
        DisplayMetrics screen = window.getResources().getDisplayMetrics();
        for (int pass = 0; pass < 2; pass++) {
            window.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, screen.widthPixels, window.getMeasuredHeight());
            window.draw(new Canvas(Bitmap.createBitmap(screen.widthPixels, window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * A tap on the key of this character, as the finger does it on the screen: at the key's place
     * in the keyboard's window; its own key, or on the nine keys the digit key that lists the letter.
     */
    private void tap(char c) {
        LatinKeyboardView view = service.getLatinKeyboardView();
        Keyboard.Key key = null;
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            String label = k.label == null ? "" : k.label.toString();
            if (k.codes[0] == c || label.indexOf('\n') >= 0
                    && label.substring(label.indexOf('\n') + 1).indexOf(Character.toUpperCase(c)) >= 0) {
                key = k;
                break;
            }
        }
        assertTrue("no key for " + c, key != null);
        tapAt(view, key.x + key.width / 2, key.y + key.height / 2);
    }

    /** A finger down on the screen at (x, y) of this view, held for a frame or so, and up. */
    private void tapAt(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        layout();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        layout();
    }

    /** On a 1080x1920 phone the candidate bar sits above the keys, and every key is on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void everyKeyIsOnTheScreenUnderTheCandidateBar() {
        View bar = service.findTopContainer();
        LatinKeyboardView keys = service.getLatinKeyboardView();
        int[] barAt = new int[2];
        int[] keysAt = new int[2];
        bar.getLocationInWindow(barAt);
        keys.getLocationInWindow(keysAt);
        assertTrue(keys.isShown() && bar.getHeight() > 0 && barAt[1] + bar.getHeight() <= keysAt[1]);
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            assertTrue(key.label + " off the screen", keysAt[0] + key.x + key.width <= window.getWidth()
                    && keysAt[1] + key.y + key.height <= window.getHeight());
        }
    }

    /**
     * ni's candidates: a finger drag pages the bar, the right button opens the grid (three cells a
     * row), and a tap on the first cell of its second row commits that word.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aDragPagesTheCandidatesAndTheGridCommitsTheCellTapped() {
        for (char c : "ni".toCharArray()) {
            tap(c);
        }
        CandidateView bar = service.getCandidateView();
        List<CharSequence> words = new java.util.ArrayList<>(bar.getSuggestions());
        float y = bar.getHeight() / 2f;
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() - 5, at[1] + y, 0));
        for (int i = 1; i <= 8; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + bar.getWidth() - 5 - (bar.getWidth() - 10) * i / 8f, at[1] + y, 0));
            layout();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        layout();
        assertTrue(bar.getScrollX() > 0);

        View right = service.findTopContainer().findViewById(R.id.candidate_right);
        assertTrue(right.isShown());
        tapAt(right, right.getWidth() / 2f, right.getHeight() / 2f);
        assertEquals(CandidateView.MODE_GRID, bar.getOrientationType());
        assertEquals("", field.getText().toString());
        int row = bar.getDefaultCandidateElementHeight();
        tapAt(bar, bar.getWidth() / 10f, row * 1.5f);
        assertEquals(words.get(3).toString(), field.getText().toString());
    }

    /** A finger drag on the screen from (x0, y0) to (x1, y1) over this view, frame by frame. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 6; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 6, y0 + (y1 - y0) * i / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * The adjust-keyboard tool on a 1080x1920 phone: its height starts at the default, a drag of the
     * height band up makes the keys taller by the drag, a drag of the left edge narrows them by the
     * drag (once), and the finish button leaves them so, also for the next start.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theResizeToolGivesTheKeysTheDraggedSize() {
        LatinKeyboardView keys = service.getLatinKeyboardView();
        int height = keys.getHeight();
        int width = keys.getWidth();
        ReflectionHelpers.setStaticField(com.ralberen.biz.utils.ClickUtils.class, "lastClickTime", 0L);
        com.ralberen.keyboard.core.AuthManager.getInstance().getItemById(11).getView().performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        android.widget.PopupWindow overlay = ReflectionHelpers.getField(service.keyboardController, "popupWindow");
        View scale = overlay.getContentView();
        scale.draw(new Canvas(Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(0, (int) ReflectionHelpers.getField(scale, "heightState"));

        int[] x = KeyboardOffsetUtil.getHeightX();
        int[] y = KeyboardOffsetUtil.getHeightY();
        drag(scale.getRootView(), (x[0] + x[1]) / 2f, (y[0] + y[1]) / 2f, (x[0] + x[1]) / 2f, (y[0] + y[1]) / 2f - 150);
        x = KeyboardOffsetUtil.getLeftWidthX();
        y = KeyboardOffsetUtil.getLeftWidthY();
        drag(scale.getRootView(), (x[0] + x[1]) / 2f, (y[0] + y[1]) / 2f, (x[0] + x[1]) / 2f + 120, (y[0] + y[1]) / 2f);
        float finishX = ReflectionHelpers.<Number>getField(scale, "finishLeft").floatValue() + 10;
        float finishY = ReflectionHelpers.<Number>getField(scale, "finishTop").floatValue() + 10;
        drag(scale.getRootView(), finishX, finishY, finishX, finishY);
        assertFalse(overlay.isShowing());
        layout();
        assertEquals(height + 150, keys.getHeight(), 1);
        assertEquals(width - 120, keys.getWidth());
        // A keyboard started anew keeps that height.
        Robolectric.buildService(MiYuIMEService.class).create();
        assertEquals(keys.getHeight(), MiYuIMEService.getKeyboardViewHeight(), 1);
    }

    /**
     * 花漾字 opens its panel below the candidate bar and lays the bar's region out at the region
     * height (CandidateRegionUtil.apply): the bar keeps its height.
     */
    @Test
    public void theBarKeepsItsHeightUnderTheBlossomTextPanel() {
        View bar = service.findTopContainer();
        int height = bar.getHeight();
        com.ralberen.keyboard.core.CandidateRegionUtil.getInstance().apply();
        layout();
        assertTrue(height > 0);
        assertEquals(height, bar.getHeight());
    }

    @Test
    public void spaceCommitsTheFirstCandidateOfTheTypedPinyin() {
        for (char c : "nihao".toCharArray()) {
            tap(c);
        }
        assertEquals("你好", service.getCandidateView().getSuggestions().get(0).toString());
        tap(' ');
        assertEquals("你好", field.getText().toString());
    }

    /** The ， key while nihao is pending types the first candidate, then the mark. */
    @Test
    public void theCommaKeyAfterAPendingPinyinTypesTheFirstCandidateThenTheMark() {
        for (char c : "nihao".toCharArray()) {
            tap(c);
        }
        tap('，');
        assertEquals("你好，", field.getText().toString());
    }

    /** ， in the column beside the keys, and 。 in the grid's symbol row, after nihao. */
    @Test
    public void theColumnsAndTheGridsMarksAfterAPendingPinyinFollowTheFirstCandidate() {
        for (char c : "nihao".toCharArray()) {
            tap(c);
        }
        android.support.v7.widget.RecyclerView column = window.findViewById(R.id.rv_candidate_vert);
        int at = 0;
        while (!"，".equals(((VertCandidateAdapter) column.getAdapter()).getCandidates().get(at).toString())) {
            at++;
        }
        View comma = column.getLayoutManager().findViewByPosition(at);
        tapAt(comma, comma.getWidth() / 2f, comma.getHeight() / 2f);
        assertEquals("你好，", field.getText().toString());

        for (char c : "nihao".toCharArray()) {
            tap(c);
        }
        View right = service.findTopContainer().findViewById(R.id.candidate_right);
        tapAt(right, right.getWidth() / 2f, right.getHeight() / 2f);
        com.ralberen.keyboard.view.candidatelayout.CandidateRegionView row =
                ReflectionHelpers.getField(service.getCandidateView().getCandidateLayout(), "candidateRegion");
        android.graphics.Rect stop = ReflectionHelpers.callInstanceMethod(row, "itemRect",
                ReflectionHelpers.ClassParameter.from(int.class, row.getItems().indexOf("。")));
        tapAt(row, stop.centerX() - row.getScrollX(), stop.centerY() - row.getScrollY());
        assertEquals("你好，你好。", field.getText().toString());
    }

    /** An enabled lexicon's word is offered where its letters' keys are typed (98742: 五杀). */
    @Test
    public void anEnabledLexiconsWordIsOfferedForTheKeysOfItsLetters() throws Exception {
        java.io.File games = java.io.File.createTempFile("lexicon_games", ".bin");
        java.nio.file.Files.write(games.toPath(), "五杀\twu sha\n".getBytes("UTF-8"));
        service.getEngine().appendCellDictNative("x2", games.getPath());
        for (char c : "wusha".toCharArray()) {
            tap(c);
        }
        assertEquals("五杀", service.getCandidateView().getSuggestions().get(0).toString());
    }

    @Test
    public void threeSyllablesAndAPickInTwoStepsCommitWhole() {
        for (char c : "nihaoma".toCharArray()) {
            tap(c);
        }
        String whole = service.getCandidateView().getSuggestions().get(0).toString();
        assertEquals(3, whole.length());
        tap(' ');
        assertEquals(whole, field.getText().toString());

        // 你 alone first (as the bar's pick of it passes its match length), then space takes 好.
        for (char c : "nihao".toCharArray()) {
            tap(c);
        }
        int ni = service.getCandidateView().getSuggestions().indexOf("你");
        service.commitCandidate(ni, "你", service.getCandidateView().getSuggestionsMatchLengthList().get(ni));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("好", service.getCandidateView().getSuggestions().get(0).toString());
        tap(' ');
        assertEquals(whole + "你好", field.getText().toString());
    }

    @Test
    public void shownWindowKeepsTheInputHeight() {
        service.onWindowShown();
        assertTrue(CacheUtils.getInt(RuntimeEnvironment.getApplication(), "input_parent_por_height", 0) > 0);
    }

    @Test
    public void inputStartReadsTheAssociationSetting() {
        // The default (1): words follow a commit. Turned off on the settings screen (0), the next
        // input started in a field reads it.
        assertTrue(service.isAssociationEnabled());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(SettingsStore.KEY_ASSOCIATION_MODE, 0).commit();
        EditorInfo info = service.getCurrentInputEditorInfo();
        service.onStartInputView(info, true);
        assertFalse(service.isAssociationEnabled());
    }
}
