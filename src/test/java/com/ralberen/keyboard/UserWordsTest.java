package com.ralberen.keyboard;

import org.junit.Before;
import backend.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.activity.ContactsLoadClearMiYuActTest;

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

/**
 * The user's words on the keyboard: a picked word is learned and offered first for its pinyin,
 * also after the keyboard starts again; a long press on it opens its operations, whose delete
 * forgets it; an imported contact's name is offered for its pinyin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class UserWordsTest {

    private ActivityController<Activity> host;
    private EditText field;
    private ServiceController<MiYuIMEService> controller;
    private MiYuIMEService service;

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The engine's words live as long as the process: the next test starts without them.
        Engine.getInstance().clearUserData(true);
        Engine.getInstance().clearContactDataNative();
        if (controller != null) {
            controller.destroy();
        }
        host.destroy();
    }

    /** The keyboard on a chat field, as the system starts it, on the 26-key pinyin layout. */
    private void startKeyboard() {
        KeyboardStart start = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        host = start.host;
        field = start.field;
        controller = start.controller;
        service = start.service;
        service.switchInputMode(2, true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void tapKey(int code) {
        LatinKeyboardView keys = service.getLatinKeyboardView();
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                long now = SystemClock.uptimeMillis();
                int x = key.x + key.width / 2;
                int y = key.y + key.height / 2;
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The candidates of the pinyin typed key by key, as the bar shows them. */
    private List<CharSequence> type(String pinyin) {
        for (char c : pinyin.toCharArray()) {
            tapKey(c);
        }
        View top = service.findTopContainer();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 120);
        drawBar();
        return bar().getSuggestions();
    }

    private CandidateView bar() {
        return service.getCandidateView();
    }

    /** Draws the bar as the screen does after it is invalidated (Robolectric draws no frames). */
    private void drawBar() {
        bar().draw(new Canvas(Bitmap.createBitmap(bar().getWidth(), bar().getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger on the bar's candidate at this index for so long, then lifted. */
    private void press(int index, long millis) {
        int[] offsets = ReflectionHelpers.getField(bar(), "candidateOffsets");
        int[] widths = ReflectionHelpers.getField(bar(), "candidateWidths");
        float x = offsets[index] + widths[index] / 2f - bar().getScrollX();
        long now = SystemClock.uptimeMillis();
        bar().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
        drawBar();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        bar().dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, 30, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private String fieldText() {
        return field.getText().toString();
    }

    /** Types shi and picks 市, further down the list, with a tap. */
    private void learnShi() {
        List<CharSequence> shi = type("shi");
        int picked = shi.indexOf("市");
        assertTrue(picked > 0);
        press(picked, 40);
        assertEquals("市", fieldText());
    }

    @Test
    public void aPickedWordIsOfferedFirstNextTimeAlsoAfterARestart() throws Exception {
        startKeyboard();
        learnShi();
        assertEquals("市", type("shi").get(0).toString());
        tapKey(32);
        assertEquals("市市", fieldText());

        // The keyboard's process ends (its words saved, the engine's memory gone) and starts again
        // on a new field.
        controller.destroy();
        Engine.getInstance().clearUserData(false);
        AppContext.needsUserDataLoad = true;
        host.destroy();
        host = null;
        startKeyboard();
        // The new keyboard loads the saved words on its worker thread.
        for (int i = 0; i < 100 && !Engine.getInstance().findCache("市"); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("市", type("shi").get(0).toString());
    }

    @Test
    public void aLongPressOnALearnedWordDeletesIt() {
        startKeyboard();
        learnShi();
        assertEquals("市", type("shi").get(0).toString());

        press(0, 800);
        assertTrue(bar().isPopupOperationShowing());
        View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.operationBtn3);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // Nothing was committed, and the bar's shi no longer starts with the deleted word.
        assertEquals("市", fieldText());
        assertFalse(bar().isPopupOperationShowing());
        assertEquals("是", bar().getSuggestions().get(0).toString());
        // The bar takes taps again after the long press.
        press(0, 40);
        assertEquals("市是", fieldText());
    }

    @Test
    public void anImportedContactsNameIsOfferedForItsPinyin() throws Exception {
        startKeyboard();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsLoadClearMiYuActTest.ContactsProvider.class, ContactsContract.AUTHORITY);
        // The address book changes: the keyboard imports its names into the engine.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        for (int i = 0; i < 100 && Engine.getInstance().getContactDataNative() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("欧阳娜娜", type("ouyangnana").get(0).toString());
    }

    @Test
    public void contactsImportedBeforeTheKeyboardStartsAreOfferedAfterIt() throws Exception {
        importContactsThenStartKeyboard();
        assertEquals("欧阳娜娜", type("ouyangnana").get(0).toString());
    }

    /** The contacts screen's import, then the keyboard starts and loads the saved contacts. */
    private void importContactsThenStartKeyboard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsLoadClearMiYuActTest.ContactsProvider.class, ContactsContract.AUTHORITY);
        Engine.getInstance().setContactDataLoaded(true);
        Engine.getInstance().loadContactsIfNeeded();
        for (int i = 0; i < 100 && Engine.getInstance().getContactDataNative() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        startKeyboard();
    }

    @Test
    public void anImportedContactsNameIsOfferedForItsDigitsOnTheNineKeys() throws Exception {
        importContactsThenStartKeyboard();
        service.switchInputMode(1, true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // ouyangnana on the nine keys, whose digits the engine also spells mu'wang'na'na.
        assertEquals("欧阳娜娜", type("6892646262").get(0).toString());
    }
}
