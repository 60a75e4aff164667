/*
 * Drives MiYuIMEService through Robolectric as a user would. start builds the keyboard on an
 * EditText through KeyboardStart. Taps are synthetic touches on key centres, and assertions read
 * the field's text, the candidate list, the input language and the shift state. After each step
 * the main looper is idled so that work the keyboard posts has run before the check. Every test
 * calls start first, because tap, moveTo and tearDown use the fields it sets; moveTo then changes
 * the field's input type without rebuilding the service.
 */
package com.ralberen.keyboard;

import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import backend.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.manage.MyAlertWindowManager;
import com.ralberen.keyboard.view.candidatelayout.CandidateRegionView;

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
 * English, numbers and special fields as a user meets them on the keyboard: words with
 * suggestions after 中/英, capitals, digits on the number keyboard and in number fields, an
 * e-mail field's saved addresses, and a copied text offered in the bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class MiYuIMEServiceEnglishTest {

    /**
     * Set by start, partly replaced by moveTo; tearDown destroys the service and then the host
     * activity.
     */
    private ActivityController<Activity> host;
    private EditText field;
    private EditorInfo info;
    private MiYuIMEService service;
    private ServiceController<MiYuIMEService> serviceController;

    private void start(int inputType) {
        KeyboardStart start = KeyboardStart.on(inputType);
        host = start.host;
        field = start.field;
        info = start.info;
        serviceController = start.controller;
        service = start.service;
        // KeyboardStart's connection is wrapped so that key events sent by the keyboard reach the
        // field.
        routeKeyEvents();
        // 200 ms of main-looper time lets the keyboard's posted start-up work run before the first
        // tap.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The field moves on to another editor of this type, as when the user taps the next field. */
    private void moveTo(int inputType) {
        // Input is finished before the new connection and EditorInfo are set, the order the
        // service sees on a real change of field.
        service.onFinishInputView(true);
        service.onFinishInput();
        field.setText("");
        field.setInputType(inputType);
        info = new EditorInfo();
        // Building the connection from the field fills the new EditorInfo with the field's new
        // input type.
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", field.onCreateInputConnection(info));
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", info);
        // Wrapped again because the new connection replaced the earlier wrapper.
        routeKeyEvents();
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** As the device does, a key event the keyboard sends (a digit's sendKeyChar) reaches the field. */
    private void routeKeyEvents() {
        InputConnection base = ReflectionHelpers.getField(service, "mStartedInputConnection");
        // Every call except sendKeyEvent passes through to the field's own connection; true lets
        // the wrapper's target be replaced.
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", new InputConnectionWrapper(base, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Dispatching to the view runs the field's own key handling, which inserts the
                // character.
                return field.dispatchKeyEvent(event);
            }
        });
    }

    @After
    public void tearDown() {
        // The offer of a copied text is the app's static state.
        ContractClipboardContentManager.get().setShowClipboardContent(false);
        serviceController.destroy();
        host.destroy();
    }

    private void tap(int code) {
        // The default wait is 400 ms of main-looper time; the shift test passes 30 ms to act
        // inside a short window.
        tap(code, 400);
    }

    private void tap(int code, long idleMs) {
        LatinKeyboardView view = service.getLatinKeyboardView();
        Keyboard.Key key = null;
        // Letters and digits are their character values and -1 is Keyboard.KEYCODE_SHIFT; if
        // several keys share a code, the last one found is used.
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                key = k;
            }
        }
        assertTrue("no key " + code, key != null);
        // Touching the key's centre keeps the tap inside its bounds whatever the layout's sizes.
        int x = key.x + key.width / 2;
        int y = key.y + key.height / 2;
        long t = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point: a short tap, not a long press or a slide.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(idleMs, TimeUnit.MILLISECONDS);
    }

    private void type(String letters) {
        for (char c : letters.toCharArray()) {
            // Each char is used as its own key code, so only characters with a key on the current
            // layout can be typed.
            tap(c);
        }
    }

    private List<CharSequence> candidates() {
        return service.getCandidateView().getSuggestions();
    }

    private String text() {
        return field.getText().toString();
    }

    /** What the system tells the keyboard after the field's text changed. */
    private void selectionMoved(int from) {
        int end = field.getText().length();
        // Reports the cursor moving from from to the end of the text with no composing span (-1),
        // as after a commit.
        service.onUpdateSelection(from, from, end, end, -1, -1);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    // ---- English words ----

    @Test
    public void englishGivesWordsCapitalsAndASpaceAfterAPick() {
        // CAP_SENTENCES is what should make the first letter shifted.
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Mode 2 and key -122 are the steps the test takes to reach English, which
        // getInputLanguage then confirms as en.
        service.switchInputMode(2, true);
        tap(-122);
        assertEquals("en", service.getInputLanguage());
        assertTrue("a sentence starts with a capital", service.getLatinKeyboardView().isShifted());
        type("hel");
        // For hel the test expects the capitalised Hello at index 5; committing it adds a trailing
        // space.
        assertEquals("Hello", candidates().get(5).toString());
        service.commitCandidate(5, candidates().get(5), 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("Hello ", text());
        // Reporting the cursor past Hello turns shift off, since the cursor is now mid-sentence.
        selectionMoved(0);
        assertFalse(service.getLatinKeyboardView().isShifted());

        // One shift tap capitalises one letter.
        tap(-1);
        type("bo");
        assertEquals("Bo", candidates().get(0).toString().substring(0, 2));
        // Space commits the word starting with Bo and adds a space.
        tap(32);
        assertTrue(text(), text().startsWith("Hello Bo") && text().endsWith(" "));
        // The single shift was used up by Bo, so xy stays lower case.
        type("xy");
        assertTrue(candidates().get(0).toString().startsWith("xy"));
    }

    @Test
    public void aShiftTappedRightAfterASpaceStays() {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        service.switchInputMode(2, true);
        tap(-122);
        type("ok");
        tap(32);
        // The editor reports the space's new cursor; shift follows within 100 ms.
        int end = text().length();
        service.onUpdateSelection(end - 1, end - 1, end, end, -1, -1);
        // Only 30 ms are idled so the shift lands inside that window; the 300 ms idle afterwards
        // checks that nothing undid it.
        tap(-1, 30);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(service.getLatinKeyboardView().isShifted());
        type("b");
        assertEquals("B", candidates().get(0).toString().substring(0, 1));
    }

    @Test
    public void aWordTheDictionaryLacksKeepsItsLetters() {
        start(InputType.TYPE_CLASS_TEXT);
        service.switchInputMode(2, true);
        tap(-122);
        // qzxv has no dictionary word, so the space must commit the raw letters rather than a
        // suggestion.
        type("qzxv");
        tap(32);
        assertEquals("qzxv ", text());
    }

    @Test
    public void englishBackToChineseAfterAWord() {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        service.switchInputMode(2, true);
        tap(-122);
        type("ok");
        tap(32);
        // A second -122 tap switches back to Chinese.
        tap(-122);
        assertEquals("zh_CN", service.getInputLanguage());
    }

    @Test
    public void englishNineKeysGiveWordsForTheDigitKeys() {
        start(InputType.TYPE_CLASS_TEXT);
        // The keyboard types panel of the tool strip: "eng 9 key".
        android.view.View panel = new com.ralberen.keyboard.core.InputTypePopup(service, service, 1080, 800).getContentView();
        // The popup's content is measured and laid out by hand at 1080x800 so that its
        // RecyclerView binds rows that can be clicked.
        panel.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        android.view.ViewGroup types = panel.findViewById(R.id.recycle_view);
        for (int i = 0; i < types.getChildCount(); i++) {
            android.widget.TextView label = types.getChildAt(i).findViewById(R.id.input_type_item_label);
            // Rows are matched by their label text from the string resource, not by position, and
            // each match is clicked.
            if (service.getString(R.string.input_type_eng_9_key).equals(label.getText().toString())) {
                types.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("en", service.getInputLanguage());
        for (int round = 0; round < 2; round++) {
            // 43556 are the phone-keypad digits for h, e, l, l, o.
            type("43556");
            int hello = -1;
            // Scanning from the end and overwriting on each match leaves hello's lowest index.
            for (int i = candidates().size() - 1; i >= 0; i--) {
                hello = "hello".equals(candidates().get(i).toString()) ? i : hello;
            }
            assertTrue(String.valueOf(candidates()), hello >= 0);
            service.commitCandidate(hello, candidates().get(hello), 0);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // In the second round this also checks that moveTo emptied the field and the nine keys
            // still give hello.
            assertEquals("hello ", text());
            // The next field keeps the nine keys and their words.
            moveTo(InputType.TYPE_CLASS_TEXT);
        }
        // The 1 key offers the punctuation.
        tap('1');
        assertFalse(candidates().isEmpty());
    }

    // ---- numbers ----

    @Test
    public void digitsTypeOnTheNumberKeyboardAndInANumberField() {
        start(InputType.TYPE_CLASS_TEXT);
        // The test expects key -131 to open the number keyboard.
        tap(-131);
        for (int code : new int[]{'1', '2', '.', '5'}) {
            tap(code);
            // After each key the cursor report tells the keyboard the text grew by one, as the
            // system would.
            selectionMoved(text().length() - 1);
        }
        assertEquals("12.5", text());

        // In a phone field the digits must keep going straight into the now empty field.
        moveTo(InputType.TYPE_CLASS_PHONE);
        for (int code : new int[]{'1', '3', '8'}) {
            tap(code);
            selectionMoved(text().length() - 1);
        }
        assertEquals("138", text());
    }

    /** nihao on the nine keys, the grid opened, then a number field: its number pad types 12. */
    @Test
    public void aNumberFieldOpenedFromTheGridTypesDigits() {
        start(InputType.TYPE_CLASS_TEXT);
        // 64426 on the nine keys spells nihao.
        type("64426");
        View right = service.findTopContainer().findViewById(R.id.candidate_right);
        long t = SystemClock.uptimeMillis();
        // A tap at (1,1) on candidate_right opens the full candidate grid, which
        // getSuggestionsShownInPage then confirms.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(service.getCandidateView().getSuggestionsShownInPage());
        // A number field opened while the grid is showing must still type digits.
        moveTo(InputType.TYPE_CLASS_NUMBER);
        for (int code : new int[]{'1', '2'}) {
            tap(code);
            selectionMoved(text().length() - 1);
        }
        assertEquals("12", text());
    }

    // ---- e-mail fields and the clipboard ----

    @Test
    public void anEmailFieldOffersTheAddressTypedThereBeforeAndCanBeLeft() {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The address left in the e-mail field is what should be offered when an e-mail field
        // starts again.
        field.setText("bob@example.com");
        moveTo(InputType.TYPE_CLASS_TEXT);
        // Leaving for a plain field and coming back to an e-mail field triggers the offer.
        moveTo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // First the whole address, then its domain part.
        assertEquals("bob@example.com", candidates().get(0).toString());
        assertEquals("@example.com", candidates().get(1).toString());
        // Leaving it gives back the pinyin keyboard it was entered from.
        moveTo(InputType.TYPE_CLASS_TEXT);
        assertEquals("zh_CN", service.getInputLanguage());
    }

    @Test
    public void aCopiedTextStaysOfferedUntilTypingStarts() {
        start(InputType.TYPE_CLASS_TEXT);
        // The test agrees first, as its clipboard offer needs.
        MyAlertWindowManager.Instance().agreeExperience();
        ClipboardManager clipboard = (ClipboardManager) host.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "see you at six"));
        // The copied text is offered when a field starts; one second of idling lets the offer
        // appear.
        moveTo(InputType.TYPE_CLASS_TEXT);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("see you at six", candidates().get(0).toString());
        service.switchInputMode(2, true);
        type("ni");
        // Typing ni replaces the offer with the pinyin candidate 你.
        assertEquals("你", candidates().get(0).toString());

        // In an e-mail field the letters go straight in: the first one ends the offer too.
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "order 42"));
        moveTo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("order 42", candidates().get(0).toString());
        type("a");
        assertEquals("a", text());
        // The bar is empty and the manager's flag is already off before tearDown resets it.
        assertTrue(candidates().isEmpty());
        assertFalse(ContractClipboardContentManager.get().isShowClipboardContent());
    }

    @Test
    public void theEditPanelsSelectModeGrowsTheSelectionThatCopyCopies() {
        start(InputType.TYPE_CLASS_TEXT);
        field.setText("hello world");
        // The cursor sits at 11, the end of hello world.
        field.setSelection(11);
        // Tool strip item 1 opens the edit panel as a popup.
        com.ralberen.keyboard.core.AuthManager.getInstance().getItemById(1).getView().performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        android.view.View panel = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Select mode, one step left, then copy, clicked in that order.
        for (int id : new int[]{R.id.btn_select, R.id.imgbtn_left, R.id.btn_copy}) {
            panel.findViewById(id).performClick();
        }
        // ← grew a selection from the cursor leftwards, and copy put it on the clipboard.
        int from = field.getSelectionEnd();
        // The start stays at 11 while the end moves left, so the selection is anchored at the
        // cursor.
        assertTrue("no selection", field.getSelectionStart() == 11 && from < 11);
        ClipboardManager clipboard = (ClipboardManager) host.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the selected span.
        assertEquals(text().substring(from, 11), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ---- symbols ----

    @Test
    public void theSymbolKeysPagesShowTheirSymbolsATapTypesOneAndTheKeysComeBack() {
        start(InputType.TYPE_CLASS_TEXT);
        service.switchInputMode(2, true);
        // The letter keyboard's window height, compared again after the symbol pages close.
        int keyboardHeight = windowHeight();
        // The test expects -117 to open the symbol pages, with ， as the first candidate.
        tap(-117);
        assertEquals("，", candidates().get(0).toString());
        // The 数学 label opens the math page.
        CandidateRegionView labels = (CandidateRegionView) service.getCandidateView().getCandidateLayout()
                .findViewById(R.id.candidate_layout_selector);
        // itemRect is reached by reflection to find where the 数学 label sits.
        android.graphics.Rect label = ReflectionHelpers.callInstanceMethod(labels, "itemRect",
                ReflectionHelpers.ClassParameter.from(int.class, labels.getItems().indexOf("数学")));
        // Scrolling brings 数学 into view, and the touch below subtracts the scroll to hit it on
        // screen.
        labels.scrollTo(label.left - labels.getPaddingLeft(), 0);

        touch(labels, label.centerX() - labels.getScrollX(), label.centerY());
        assertEquals("+", candidates().get(0).toString());
        // A tap on the page's second symbol types it, and the keys are back.
        CandidateView view = service.getCandidateView();
        // Drawing fills the per-item offset arrays that are read next.
        draw(view);
        int[] lefts = ReflectionHelpers.getField(view, "candidateOffsets");
        int[] tops = ReflectionHelpers.getField(view, "candidateStarts");
        int[] heights = ReflectionHelpers.getField(view, "elementHeights");
        // Each row must be at most a quarter of the view's height, so the page's rows fit in it.
        assertTrue("the page's rows fit it", heights[1] > 0 && heights[1] <= view.getHeight() / 4);
        // 5 px in from the second item's left edge, halfway down its row.
        touch(view, lefts[1] + 5, tops[1] + heights[1] / 2);
        // The second math symbol is the minus sign −, not a hyphen.
        assertEquals("−", text());
        assertEquals(keyboardHeight, windowHeight());
        // The page's back-to-keyboard button gives the letters back too.
        tap(-117);
        android.view.View back = service.getCandidateView().getCandidateLayout().findViewById(R.id.btn_hide_suggestion);
        // The back button is touched at its centre.
        touch(back, back.getWidth() / 2, back.getHeight() / 2);
        assertEquals(keyboardHeight, windowHeight());
        type("ni");
        // Pinyin works again after the symbol pages: ni gives 你.
        assertEquals("你", candidates().get(0).toString());
    }

    /** The keyboard window's height as the window manager lays it out (the screen's width, as tall as it wants). */
    private int windowHeight() {
        android.view.View window = service.getWindow().getWindow().getDecorView();
        android.util.DisplayMetrics screen = window.getResources().getDisplayMetrics();
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(screen.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(screen.heightPixels, android.view.View.MeasureSpec.AT_MOST));
        window.layout(0, 0, screen.widthPixels, window.getMeasuredHeight());
        return window.getHeight();
    }

    private static void touch(android.view.View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The candidate view fills its item offsets when drawn, so drawing before the up lets the
        // up land on an item.
        draw(view);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static void draw(android.view.View view) {
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
