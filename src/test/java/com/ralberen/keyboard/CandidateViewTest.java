package com.ralberen.keyboard;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.cyralin.llibrary.utils.ThreadUtils;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.view.SecondLevelMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The candidate bar as the service builds it: with nothing typed it shows the tool strip, typed
 * pinyin shows its candidates instead, paging brings the next ones, the right button opens the grid
 * of them, and a tap on one commits it;
 * the tool strip lists the tools and marks the open one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class CandidateViewTest {

    private ActivityController<Activity> host;

    @After
    public void tearDown() {
        if (host != null) {
            host.destroy();
        }
    }

    private MiYuIMEService startKeyboard() {
        // A service destroyed by an earlier test clears this shared field.
        MiYuIMEService.currentLayout = EmojiManager.getInstance();
        host = Robolectric.buildActivity(Activity.class).setup();
        EditText field = new EditText(host.get());
        host.get().setContentView(field);
        field.requestFocus();
        MiYuIMEService service = Robolectric.setupService(MiYuIMEService.class);
        EditorInfo info = new EditorInfo();
        KeyboardWindowToken.connect(service, field, info);
        info.inputType = InputType.TYPE_CLASS_TEXT;
        service.setInputView(service.onCreateInputView());
        service.setCandidatesView(service.onCreateCandidatesView());
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        return service;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Draws the view as the screen does after it is invalidated (Robolectric draws no frames). */
    private static void drawFrame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Pinyin typed on the QWERTY pinyin layout, a finger's tap on each letter's key. */
    private static void typePinyin(MiYuIMEService service, String letters) {
        typeOn(service, 2, letters);
    }

    /** A finger's tap on each key of this input mode's layout (1 the nine keys, 2 QWERTY pinyin). */
    private static void typeOn(MiYuIMEService service, int mode, String letters) {
        service.switchInputMode(mode, true);
        LatinKeyboardView keys = service.getLatinKeyboardView();
        for (char c : letters.toCharArray()) {
            for (android.inputmethodservice.Keyboard.Key key : keys.getKeyboard().getKeys()) {
                if (key.codes[0] == c) {
                    long now = SystemClock.uptimeMillis();
                    int x = key.x + key.width / 2;
                    int y = key.y + key.height / 2;
                    keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The keyboard started and settled (its delayed candidate refresh, 50 ms, runs first), the
     * pinyin typed, and the bar laid out this wide and drawn.
     */
    private MiYuIMEService typeIntoBar(String pinyin, int width) {
        MiYuIMEService service = startKeyboard();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        typePinyin(service, pinyin);
        layout(service.findTopContainer(), width, 120);
        drawFrame(service.getCandidateView());
        return service;
    }

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedPinyinsCandidatesAreDrawnAndATapCommitsOne() {
        MiYuIMEService service = typeIntoBar("nihao", 1080);
        CandidateView view = service.getCandidateView();
        assertEquals("你好", view.getSuggestions().get(0).toString());

        // The first candidate begins at the bar's left edge.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, view.getHeight() / 2f, 0));
        // The frame after the press (the view invalidates itself) marks the candidate under the finger.
        drawFrame(view);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 2, view.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();

        assertEquals("你好", service.getCurrentInputConnection().getTextBeforeCursor(10, 0).toString());
    }

    @Test
    public void theBarDrawsItsWordsInAVisibleColour() {
        CandidateView view = typeIntoBar("nihao", 1080).getCandidateView();
        final List<Integer> colours = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                if ("你好".contentEquals(text.subSequence(start, end))) {
                    colours.add(paint.getColor());
                }
            }
        });
        assertEquals(1, colours.size());
        assertTrue(Color.alpha(colours.get(0)) > 0);
    }

    @Test
    public void cloudWordsAlreadyInTheBarAndSingleCharactersAreDropped() {
        CandidateView view = typeIntoBar("nihao", 1080).getCandidateView();
        List<SuggestionWordProperty> cloud = new ArrayList<>();
        for (String word : new String[] {"你好", "好", "云端的词"}) {
            SuggestionWordProperty property = new SuggestionWordProperty();
            property.word = word;
            cloud.add(property);
        }
        view.filterSuggestions(cloud);
        assertEquals("[云端的词]", cloud.toString());
    }

    @Test
    public void aNewListIsLaidOutOnTheMainThreadThatDrawsIt() throws Exception {
        CandidateView view = typeIntoBar("nihao", 1080).getCandidateView();
        view.showCandidates(new ArrayList<>(view.getSuggestions()), false, false, false);
        // Whatever the list handed to the work thread has run there by now.
        final CountDownLatch workDone = new CountDownLatch(1);
        new Handler(ThreadUtils.getWorkLooper()).post(new Runnable() {
            @Override
            public void run() {
                workDone.countDown();
            }
        });
        assertTrue(workDone.await(5, TimeUnit.SECONDS));
        // Nothing laid the list out behind the main thread's back; the main thread then does.
        assertEquals(0, view.getCandidateTotalWidth());
        ShadowLooper.idleMainLooper();
        assertTrue(view.getCandidateTotalWidth() > 0);
    }

    @Test
    public void toolStripListsTheToolsAndMarksTheOpenOne() {
        MiYuIMEService service = startKeyboard();
        CandidateViewTopContainer top = service.findTopContainer();
        top.reloadTheme();
        top.updateMenuLayoutWidth();
        SecondLevelMenu menu = top.getSecondLevelMenu();
        android.view.ViewGroup row = (android.view.ViewGroup) menu.getChildAt(0);
        assertTrue(row.getChildCount() > 1);
        // Five tools share the strip's width (two thirds of the keyboard) in portrait.
        assertEquals(service.getAvailableWidth() * 2 / 3 / 5, row.getChildAt(0).getLayoutParams().width);

        top.setSecondLevelIndex(1);
        assertTrue(row.getChildAt(1).isSelected());
        assertFalse(row.getChildAt(0).isSelected());
        top.reset();
        assertFalse(row.getChildAt(1).isSelected());
    }

    /** The bar's next page, its scroll drawn frame by frame (a step each) to the end. */
    private static void nextPage(CandidateView view) {
        view.scrollToNextPage();
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawFrame(view);
        }
    }

    @Test
    public void pagingBringsTheNextCandidates() {
        // The engine's first batch (32 candidates) spans pages of the bar: each page begins with
        // the candidate the last one cut, and the page cut at the batch's last candidate loads the
        // next batch behind it.
        CandidateView view = typeIntoBar("ni", 320).getCandidateView();
        List<CharSequence> firstPage = new ArrayList<>(view.getSuggestions());

        nextPage(view);
        assertTrue(view.getScrollX() > 0);
        for (int page = 0; page < 32 && view.getSuggestions().size() == firstPage.size(); page++) {
            nextPage(view);
        }

        List<CharSequence> shown = view.getSuggestions();
        assertTrue(shown.size() > firstPage.size());
        assertEquals(firstPage, new ArrayList<>(shown.subList(0, firstPage.size())));
        assertFalse(firstPage.contains(shown.get(firstPage.size())));
    }
    @Test
    public void nothingTypedShowsTheToolsAndTypedPinyinItsCandidates() {
        MiYuIMEService service = startKeyboard();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        CandidateViewTopContainer top = service.findTopContainer();
        CandidateView view = service.getCandidateView();
        layout(top, 1080, 120);
        SecondLevelMenu tools = top.getSecondLevelMenu();
        assertTrue(tools.isShown());
        assertTrue(((android.view.ViewGroup) tools.getChildAt(0)).getChildCount() > 1);
        assertFalse(view.isShown());

        typePinyin(service, "ni");
        layout(top, 1080, 120);
        assertTrue(view.isShown());
        assertFalse(tools.isShown());
        assertEquals("你", view.getSuggestions().get(0).toString());
    }


    @Test
    public void rightButtonExpandsTheBarIntoTheGridOfItsCandidates() {
        // More candidates than the narrow bar holds: its next layout pass shows the right button.
        MiYuIMEService service = typeIntoBar("ni", 320);
        CandidateView view = service.getCandidateView();
        CandidateViewTopContainer top = service.findTopContainer();
        List<CharSequence> shown = new ArrayList<>(view.getSuggestions());
        top.requestLayout();
        layout(top, 320, 120);
        assertTrue(top.findViewById(R.id.candidate_right).isShown());
        pressRightButton(top);

        assertTrue(view.getSuggestionsShownInPage());
        assertEquals(CandidateView.MODE_GRID, view.getOrientationType());
        assertEquals(shown, new ArrayList<>(view.getSuggestions()));
    }

    @Test
    public void theGridsColumnsFitTheBarThatNarrowsAfterItOpens() {
        // A key clears the bar (its right button hides) and the bar is laid out before the key's
        // candidates come back: the grid opens before the layout that shows the button beside it.
        MiYuIMEService service = typeIntoBar("ni", 320);
        CandidateView view = service.getCandidateView();
        CandidateViewTopContainer top = service.findTopContainer();
        List<CharSequence> shown = new ArrayList<>(view.getSuggestions());
        view.showCandidates(null, false, false, false);
        layout(top, 320, 120);
        int wide = view.getWidth();
        view.showCandidates(shown, false, false, false);
        View right = top.findViewById(R.id.candidate_right);
        pressRightButton(top);
        layout(top, 320, 120);
        assertTrue(view.getSuggestionsShownInPage());
        assertTrue(right.isShown());
        assertTrue(view.getWidth() < wide);

        // Each word is drawn centred in its cell: every centre lies within the bar.
        final List<Float> centres = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                centres.add(x);
            }
        });
        assertTrue(centres.size() > 3);
        for (float x : centres) {
            assertTrue(x + " beyond " + view.getWidth(), x < view.getWidth());
        }
    }

    @Test
    public void aTapInTheGridsSideBarTopRowHidesTheGrid() {
        MiYuIMEService service = startKeyboard();
        CandidateView view = openTheGridOnNihao(service);

        // The side bar stands right of the cells: its top row (hide) reaches the bar's right edge.
        tapTheSideBar(view, 5);

        // Nothing is typed, and the grid gives the keys back.
        assertEquals("", service.getCurrentInputConnection().getTextBeforeCursor(10, 0).toString());
        assertFalse(view.getSuggestionsShownInPage());
    }

    @Test
    public void theGridsSideBarDeleteGivesTheBarBackWithTheShorterPinyinsWords() {
        MiYuIMEService service = startKeyboard();
        CandidateView view = openTheGridOnNihao(service);

        // The side bar's second row of four (delete), under the hide row.
        tapTheSideBar(view, view.getHeight() * 3 / 8);
        layout(service.findTopContainer(), 320, 120);

        // The bar, in its own mode again, draws niga's words.
        assertFalse(view.getSuggestionsShownInPage());
        assertEquals(CandidateView.MODE_DEFAULT, view.getOrientationType());
        final List<String> drawn = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }
        });
        assertTrue(drawn.toString(), drawn.contains("你噶"));
    }

    /** nihao on the nine keys; the right button, shown by the bar's next layout, opens the grid. */
    private static CandidateView openTheGridOnNihao(MiYuIMEService service) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        typeOn(service, 1, "64426");
        CandidateViewTopContainer top = service.findTopContainer();
        CandidateView view = service.getCandidateView();
        layout(top, 320, 120);
        drawFrame(view);
        top.requestLayout();
        layout(top, 320, 120);
        pressRightButton(top);
        layout(top, 320, 120);
        assertTrue(view.getSuggestionsShownInPage());
        return view;
    }

    /** A tap at the bar's right edge, height y: the side bar's row there; the frame after the press marks it. */
    private static void tapTheSideBar(CandidateView view, int y) {
        int x = view.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawFrame(view);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void pressRightButton(CandidateViewTopContainer top) {
        View right = top.findViewById(R.id.candidate_right);
        long now = SystemClock.uptimeMillis();
        right.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }
}
