/*
 * Robolectric tests that drive the input method service through a host activity's text field,
 * tapping keys and candidate cells by sending touch events at their centres. startKeyboard fills
 * the shared fields that every helper and tearDown read, so each test calls it before any helper.
 * The settings test calls it last, after the layout choice. Helpers idle the main looper after
 * each gesture so that posted work has run before a test asserts. Keyboard types are switched
 * through the tool strip's panel, where the item is found by its label text.
 */
package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberen.keyboard.activity.CNInputModeMiYuAct;
import com.ralberen.keyboard.core.AuthManager;

import org.junit.After;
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

/**
 * The keyboard's modes as a user reaches them: the keyboard-types panel of the tool strip (nine
 * keys, QWERTY, strokes), picks in parts, the 词/单字 switch, a physical keyboard and the layout
 * chosen in the input settings. Keys and candidates are tapped as a finger does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MiYuIMEServiceModesTest {

    private ActivityController<Activity> host;
    private EditText field;
    private MiYuIMEService service;
    private ServiceController<MiYuIMEService> serviceController;
    /**
     * The service window's decor view: layout measures it, and every touch and draw works inside
     * it.
     */
    private View window;

    /**
     * Each test that taps or reads the keyboard needs this call first, because the helpers
     * dereference service and window.
     */
    private void startKeyboard() throws Exception {
        KeyboardStart start = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        host = start.host;
        field = start.field;
        serviceController = start.controller;
        service = start.service;
        // A second of main-looper time runs the startup work the service posts before the decor
        // view is read and laid out.
        idle(1000);
        window = service.getWindow().getWindow().getDecorView();
        layout();
    }

    @After
    public void tearDown() {
        // A test that fails before startKeyboard leaves both fields null; startKeyboard sets host
        // in the same call, so this one check covers both destroys.
        if (serviceController != null) {
            serviceController.destroy();
            host.destroy();
        }
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void layout() {
        // 1080 matches the qualifiers' 360dp at xxhdpi (360 × 3), and 1920 is 640dp × 3; AT_MOST
        // lets the window keep its own height within the screen.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 1080, window.getMeasuredHeight());
    }

    /**
     * Returns the first key whose primary code matches, or null; type relies on the null to tell
     * the nine keys from QWERTY.
     */
    private Keyboard.Key key(int code) {
        for (Keyboard.Key k : service.getLatinKeyboardView().getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                return k;
            }
        }
        return null;
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the view's own space, and both events share down time t, with the up
        // 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** A finger on the key with this code. */
    private void tap(int code) {
        Keyboard.Key key = key(code);
        assertTrue("no key " + code, key != null);
        // Key bounds are in the keyboard view's coordinates, so the centre is passed straight to
        // touch on that view.
        touch(service.getLatinKeyboardView(), key.x + key.width / 2f, key.y + key.height / 2f);
    }

    /** The nine keys' digits of the letters, or the QWERTY letters themselves. */
    private void type(String letters) {
        // A layout with no 'q' key is taken as the nine keys.
        boolean nineKeys = key('q') == null;
        String digits = CandidateProvider.toDigitSequence(letters);
        for (int i = 0; i < letters.length(); i++) {
            // The char widens to its code, so a digit character taps the key whose code is that
            // character's value; the digit string must be at least as long as the letters.
            tap(nineKeys ? digits.charAt(i) : letters.charAt(i));
        }
    }

    private List<CharSequence> candidates() {
        return service.getCandidateView().getSuggestions();
    }

    /**
     * A word that is not on the bar gives -1, and tapCandidate then fails on the array index.
     */
    private int indexOf(String candidate) {
        List<CharSequence> all = candidates();
        for (int i = 0; i < all.size(); i++) {
            if (candidate.contentEquals(all.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** A finger on the index-th candidate of the bar, where the bar has drawn it. */
    private void tapCandidate(int index) {
        idle(500);
        // The bar places its cells on the work looper, a thread of its own.
        org.robolectric.Shadows.shadowOf(com.cyralin.llibrary.utils.ThreadUtils.getWorkLooper()).idle();
        layout();
        CandidateView bar = service.getCandidateView();
        // Drawing fills candidateOffsets and candidateWidths, which are read by reflection next.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] offsets = ReflectionHelpers.getField(bar, "candidateOffsets");
        int[] widths = ReflectionHelpers.getField(bar, "candidateWidths");
        // Aims at the middle of the cell: an offset of 200 and a width of 100 give x = 250.
        float x = offsets[index] + widths[index] / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // A frame drawn between down and up, as a screen would show one while the finger rests.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle(300);
    }

    /** Tool strip -> keyboard types -> the item with this label. */
    private void pickKeyboardType(int label) {
        // Item 0 of the tool strip opens the keyboard-types panel.
        AuthManager.getInstance().getItemById(0).getView().performClick();
        idle(500);
        PopupWindow panel = ReflectionHelpers.getField(AuthManager.getInstance(), "toolPanel");
        View content = panel.getContentView();
        // The panel's content is laid out at the window's size before its item is searched for and
        // clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        View item = find(content, service.getString(label));
        // Climbs from the label's TextView to the row view that is the RecyclerView's direct
        // child, and the click goes to that row.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle(300);
    }

    /**
     * Depth-first in child order; returns the first TextView whose text equals the label, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void nineKeysChosenAgainAfterQwertyTypePinyin() throws Exception {
        startKeyboard();
        // QWERTY first, then back to nine keys, so the second switch is the one under test.
        pickKeyboardType(R.string.input_type_pinyin_26_key);
        pickKeyboardType(R.string.input_type_pinyin_9_key);
        type("nihao");
        assertEquals("你好", candidates().get(0).toString());
        // Code 32 is space; it commits the first candidate, and the two commits join in the field.
        tap(32);
        type("shijie");
        assertEquals("世界", candidates().get(0).toString());
        tap(32);
        assertEquals("你好世界", field.getText().toString());
    }

    @Test
    public void aPickOfPartOfTheNineKeysKeepsTheRestComposing() throws Exception {
        startKeyboard();
        type("women");
        tapCandidate(indexOf("我"));
        // Picking 我 takes only its part of women, so the bar now offers 们 for the part still
        // composing.
        assertEquals("们", candidates().get(0).toString());
        type("ta");
        tap(32);
        // The space committed the 们 that was left and the ta typed after it.
        assertEquals("我们他", field.getText().toString());
        type("zhongguo");
        tapCandidate(indexOf("中"));
        // Two partial picks use up zhongguo with no space.
        tapCandidate(indexOf("国"));
        assertEquals("我们他中国", field.getText().toString());
    }

    @Test
    public void strokesGiveTheirCharacters() throws Exception {
        startKeyboard();
        pickKeyboardType(R.string.input_type_stoke);
        assertEquals(View.VISIBLE, service.getLatinKeyboardView().getVisibility());
        // The stroke layout labels its keys with strokes while the taps still use the digit codes.
        assertEquals("丿", key('3').label.toString());
        tap('3');
        tap('4');
        assertEquals("人", candidates().get(0).toString());
        tap(32);
        tap('2');
        tap('5');
        tap('1');
        assertEquals("口", candidates().get(0).toString());
        tapCandidate(0);
        // A stroke after punctuation starts a new character.
        tap('7');
        tap('1');
        tap('2');
        assertEquals("十", candidates().get(0).toString());
        tap(32);
        // The 。 from '7' sits between 口 and 十.
        assertEquals("人口。十", field.getText().toString());
    }

    @Test
    public void theSymbolKeyWhileComposingSwitchesToSingleCharacters() throws Exception {
        startKeyboard();
        type("nihao");
        assertEquals("你好", candidates().get(0).toString());
        Keyboard.Key symbols = key(-117);
        // While pinyin is composing, the -117 key shows an icon instead of a label.
        assertNull(symbols.label);
        assertTrue(symbols.icon != null);
        tap(-117);
        for (CharSequence c : candidates()) {
            assertEquals(c + " is no single character", 1, c.length());
        }
        assertEquals("你", candidates().get(0).toString());
        // A second press of the key brings back the word candidates.
        tap(-117);
        assertEquals("你好", candidates().get(0).toString());
        tap(32);
        assertEquals("你好", field.getText().toString());
        // Once nothing is composing, the same key shows the 符 label, padded with spaces.
        assertEquals(" 符 ", key(-117).label.toString());
    }

    /**
     * Returns whether onKeyDown handled the key; the matching up is sent 30 ms later and its
     * result is ignored.
     */
    private boolean hardKey(int keyCode) {
        long t = SystemClock.uptimeMillis();
        boolean handled = service.onKeyDown(keyCode, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
        service.onKeyUp(keyCode, new KeyEvent(t, t + 30, KeyEvent.ACTION_UP, keyCode, 0));
        idle(150);
        return handled;
    }

    @Test
    public void aPhysicalKeyboardsDigitAndSpacePickCandidates() throws Exception {
        startKeyboard();
        // Adds an exposed QWERTY hardware keyboard to the configuration, which the service only
        // learns of through onConfigurationChanged.
        RuntimeEnvironment.setQualifiers("+keysexposed-qwerty");
        service.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(300);
        for (int code : new int[]{KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A,
                KeyEvent.KEYCODE_O}) {
            hardKey(code);
        }
        assertEquals("你好", candidates().get(0).toString());
        // Read before the digit press, because that pick changes the list.
        String second = candidates().get(1).toString();
        // Digit 2 picks the candidate at index 1, the second one.
        assertTrue(hardKey(KeyEvent.KEYCODE_2));
        // On the nine keys (the layout stays after the hardware keyboard's configuration change)
        // a pick of part of the pinyin keeps the rest composing, as a finger's pick does.
        String first = candidates().get(0).toString();
        assertTrue(hardKey(KeyEvent.KEYCODE_SPACE));
        // The pick from digit 2 comes first in the field, then the candidate that space committed.
        assertEquals(second + first, field.getText().toString());
    }

    @Test
    public void theLayoutChosenInTheInputSettingsIsTheKeyboards() throws Exception {
        // Started before the settings activity is built.
        TestBackend.start(RuntimeEnvironment.getApplication());
        ActivityController<CNInputModeMiYuAct> settings = Robolectric.buildActivity(CNInputModeMiYuAct.class).setup();
        GridView layouts = settings.get().findViewById(R.id.gridview_cn_input_mode);
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        layouts.layout(0, 0, 1080, layouts.getMeasuredHeight());
        // The second layout of the list: 26 keys.
        layouts.performItemClick(layouts.getChildAt(1), 1, layouts.getItemIdAtPosition(1));
        // The settings activity is torn down before the keyboard starts, so the keyboard reads the
        // layout at its start.
        settings.pause().stop().destroy();
        startKeyboard();
        // A 'q' key shows the 26-key layout is in use, so type taps the letters themselves.
        assertFalse(key('q') == null);
        type("zhongguo");
        assertEquals("中国", candidates().get(0).toString());
        tap(32);
        assertEquals("中国", field.getText().toString());
    }
}
