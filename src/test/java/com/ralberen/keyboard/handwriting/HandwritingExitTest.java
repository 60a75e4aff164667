/*
 * Checks that leaving handwriting for nine-key pinyin through the input-type popup takes the
 * handwriting view out of the keyboard's window, brings back the vertical candidate column, and
 * leaves keys that still produce candidates. show() starts the service on a text field and shows
 * its window. pick() taps a popup item and then draws a frame. Both tests call show() before
 * pick(), because pick() and frame() use the service and window that show() sets.
 */
package com.ralberen.keyboard.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.KeyboardStart;
import com.ralberen.keyboard.LatinKeyboardView;
import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.InputTypePopup;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Leaving handwriting for the keys on the keyboard-types tool takes the handwriting pad away and gives the symbol column back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class HandwritingExitTest {

    /**
     * Set by show(); tearDown reads start.host, so every test must call show() first.
     */
    private KeyboardStart start;
    private MiYuIMEService service;
    private View window;

    @After
    public void tearDown() {
        // Handwriting is switched off on the instance that getInstance returns, so the setting
        // does not carry into the next test.
        HandwriteManager.getInstance().setHandwriteEnabled(false);
        start.host.destroy();
    }

    @Test
    public void theNineKeysAfterHandwritingAreAloneAndTakeTheTaps() {
        show();
        pick(R.string.input_type_handwriting);
        service.onStartInputView(start.info, false); // the field starts again in handwriting
        // The pad has to be present here, or the null check after the nine-key pick would prove
        // nothing.
        assertNotNull(HandwriteManagerTest.find(window, HWKeyboardMiYuView.class));
        pick(R.string.input_type_pinyin_9_key);
        assertNull(HandwriteManagerTest.find(window, HWKeyboardMiYuView.class));

        // The key that lists MNO, as a finger taps it in the keyboard's window: its candidates.
        LatinKeyboardView keys = service.getLatinKeyboardView();
        // There is no break, so every key whose label contains MNO gets its own tap; if none
        // matches, no tap happens and the final assertion fails.
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (key.label != null && key.label.toString().contains("MNO")) {
                int[] at = new int[2];
                keys.getLocationInWindow(at);
                // The key's centre in window coordinates: for example, a view at window x 0 with a
                // key at x 360 and width 360 gives x = 0 + 360 + 180 = 540.
                float x = at[0] + key.x + key.width / 2f;
                float y = at[1] + key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                // The events go to the decor view rather than to the key view, so they pass
                // through the window's own dispatch, as a finger's would.
                window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // The looper runs the 150 ms the key is held, matching the up event's time of t +
                // 150.
                ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
                frame();
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            }
        }
        assertFalse(service.getCandidateView().getSuggestions().isEmpty());
    }

    @Test
    public void theNineKeysAfterHandwritingHaveTheSymbolColumnBack() {
        show();
        pick(R.string.input_type_handwriting);
        pick(R.string.input_type_pinyin_9_key);
        // Unlike the first test, this one does not restart the input view between the two picks.
        assertEquals(View.VISIBLE, window.findViewById(R.id.candidate_vert_parent).getVisibility());
    }

    /** The keyboard on a text field, shown on the screen. */
    private void show() {
        start = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        service = start.service;
        // The private flag is set so that updateInputViewShown finds the input view asked for.
        ReflectionHelpers.setField(InputMethodService.class, service, "mShowInputRequested", true);
        service.updateInputViewShown();
        service.onWindowShown();
        // All taps and frames go through this decor view of the service's window.
        window = service.getWindow().getWindow().getDecorView();
    }

    /** The keyboard-types tool's item with this label, tapped; then a frame of the keyboard's window. */
    private void pick(int label) {
        InputTypePopup popup = new InputTypePopup(service, service, 1080, 800);
        View content = popup.getContentView();
        // The popup is measured and laid out at its 1080 by 800 size so that its list creates item
        // children; without this, getChildCount would be 0 and nothing would be clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 800);
        RecyclerView types = content.findViewById(R.id.recycle_view);
        // Only laid-out children are searched, and a label that matches no item is silently not
        // clicked.
        for (int i = 0; i < types.getChildCount(); i++) {
            View item = types.getChildAt(i);
            if (service.getString(label).equals(
                    ((TextView) item.findViewById(R.id.input_type_item_label)).getText().toString())) {
                item.performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame();
    }

    /** A frame of the screen: the keyboard's window laid out at the screen's width and drawn. */
    private void frame() {
        DisplayMetrics screen = window.getResources().getDisplayMetrics();
        // The width is exact and the height is at most the screen's, so the window takes the
        // height its content needs, and that height is then used for layout and for the bitmap.
        window.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, screen.widthPixels, window.getMeasuredHeight());
        window.draw(new Canvas(Bitmap.createBitmap(screen.widthPixels, window.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
