package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.ralberen.keyboard.view.candidatelayout.CandidateRegionView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's 123 key (-131, ThemeKeys' "123") and symbol key (-117, "FH") with nothing
 * composed: the first shows the number keyboard, the second the symbol panel (panel state 3),
 * whose categories with sub-pages list them beside the symbols.
 */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceSymbolKeysTest {

    private KeyboardStart keyboard;

    private MiYuIMEService service;

    private ActivityController<Activity> hostController;

    @After
    public void tearDown() {
        hostController.destroy();
    }

    @Before
    public void setUp() throws Exception {
        keyboard = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        hostController = keyboard.host;
        service = keyboard.service;
    }

    private KeyboardState keyboardState() {
        return ReflectionHelpers.getField(service, "keyboardState");
    }

    @Test
    public void numberKeyShowsNumbersAndSymbolKeyOpensSymbolPanel() {
        assertEquals(KeyboardState.MODE_LETTERS, keyboardState().getMode());
        service.onKeyEvent(-131, null, 0, 0, 0, null);
        assertEquals(KeyboardState.MODE_NUMBERS, keyboardState().getMode());

        service.onKeyEvent(-117, null, 0, 0, 0, null);
        assertEquals(3, keyboardState().getState());
    }

    /** The candidate bar's refresh with the symbol panel open lays the panel out (state 4). */
    @Test
    public void aRefreshWithTheSymbolPanelOpenLaysItOut() {
        service.onKeyEvent(-117, null, 0, 0, 0, null);
        service.refreshCandidates2();
        assertEquals(4, keyboardState().getState());
    }

    /** Lays the keyboard's window out at the screen's width and draws the view, as the screen does. */
    private static void frame(View window, View view) {
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aCategoryWithSubPagesShowsThemAndATapTypesASymbolOfOne() {
        // The keyboard settles first (its delayed candidate refresh runs), then 符 opens the pages.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        service.onKeyEvent(-117, null, 0, 0, 0, null);
        View window = service.getWindow().getWindow().getDecorView();
        CandidateRegionView labels = window.findViewById(R.id.candidate_layout_selector);
        CandidateRegionView subPages = window.findViewById(R.id.symbol_second_menu_selector);
        CandidateView page = service.getCandidateView();
        labels.selectItem(labels.getItems().indexOf("数学"), "数学");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        frame(window, page);
        CharSequence firstOfMath = page.getSuggestions().get(0);
        subPages.selectItem(1, "单位");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        frame(window, page);
        assertTrue(subPages.isShown());
        assertEquals(Arrays.asList("数学", "单位"), subPages.getItems());
        String first = page.getSuggestions().get(0).toString();
        assertNotEquals(firstOfMath.toString(), first);

        // A finger on the first symbol; the frame after the press marks it.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        frame(window, page);
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(first, keyboard.field.getText().toString());
    }
}
