package com.ralberen.keyboard.handwriting;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.CandidateView;
import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.HandwriteMiYuAct;
import com.ralberen.keyboard.core.InputTypePopup;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.handwriting.view.StrokeMiYuView;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handwriting input: a character written with the finger on the handwriting keyboard goes to the
 * recognizer (zinnia with its simplified-Chinese model, through libzinniahw in target/native), its
 * candidates appear in the candidate bar and a tap commits one; the handwriting settings screen's
 * stroke colour, thickness, pen-up time and mode reach the writing overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class HandwriteManagerTest {

    private static final int WIDTH = 1080;
    private static final int HEIGHT = 800;

    private MiYuIMEService service;
    private ActivityController<Activity> host;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(host.get());
        host.get().setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        InputConnection connection = field.onCreateInputConnection(info);
        service = Robolectric.setupService(MiYuIMEService.class);
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", info);
        // The keyboard was asked for (the system's own window showing is left out).
        ReflectionHelpers.setField(InputMethodService.class, service, "mShowInputRequested", true);
        service.setInputView(service.onCreateInputView());
        service.setCandidatesView(service.onCreateCandidatesView());
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
    }

    @After
    public void tearDown() {
        HandwriteOverlay.getInstance().destroy();
        ReflectionHelpers.setStaticField(HandwriteOverlay.class, "instance", null);
        HandwriteManager.getInstance().clearStrokePoints();
        HandwritingEngine.getInstance().destroy();
        host.destroy();
    }

    @Test
    public void aCharacterWrittenOnThePadIsACandidateAndATapCommitsIt() {
        HWKeyboardMiYuView pad = startHandwriting();
        int cx = WIDTH / 2;
        int cy = HEIGHT / 3;
        assertTrue(pad.isPointInHandwritingArea(cx, cy));

        // 十: a horizontal stroke, then a vertical one through its middle.
        write(pad, cx - 150, cy, cx + 150, cy);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // shorter than the pen-up time
        write(pad, cx, cy - 150, cx, cy + 150);
        ShadowLooper.idleMainLooper(SettingsStore.getGeekHandwritePenUpTime(), TimeUnit.MILLISECONDS);

        CandidateView candidates = service.getCandidateView();
        List<CharSequence> shown = awaitCandidates(candidates);
        assertEquals("十", shown.get(0).toString());

        layout(service.findTopContainer(), WIDTH, 120);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        candidates.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 60, 0));
        candidates.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10, 60, 0));
        ShadowLooper.idleMainLooper();

        // The pick itself typed nothing: only the written character is in the field.
        assertEquals("十", field.getText().toString());
    }

    @Test
    public void settingsScreenChangesReachTheWritingOverlay() {
        startHandwriting();
        HandwriteOverlay overlay = HandwriteOverlay.getInstance();
        StrokeMiYuView strokes = ReflectionHelpers.getField(overlay, "strokeView");
        int widthBefore = ReflectionHelpers.getField(strokes, "strokeWidth");
        int colorBefore = ReflectionHelpers.getField(strokes, "strokeColor");

        ActivityController<HandwriteMiYuAct> controller = Robolectric.buildActivity(HandwriteMiYuAct.class).setup();
        try {
            HandwriteMiYuAct screen = controller.get();
            View root = screen.findViewById(R.id.scrollview_handwrite);
            layout(root, WIDTH, 2400); // the controls are filled in on the first layout pass
            root.getViewTreeObserver().dispatchOnGlobalLayout();

            // Colour: a pick on the light-theme bar, a third of the way along (green).
            View picker = screen.findViewById(R.id.rel_geek_mode_handwrite_light_theme_color_picker)
                    .findViewById(R.id.geek_mode_color_picker);
            long now = SystemClock.uptimeMillis();
            float x = picker.getWidth() / 3f;
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, 5, 0));

            // Thickness to the thickest, pen-up time to the shortest (200 ms).
            SeekBar thickness = screen.findViewById(R.id.rel_geek_mode_handwrite_thickness)
                    .findViewById(R.id.seekbar_geek_mode);
            thickness.setProgress(thickness.getMax());
            SeekBar penUp = screen.findViewById(R.id.rel_geek_mode_handwrite_pen_up_time)
                    .findViewById(R.id.seekbar_geek_mode);
            penUp.setProgress(penUp.getMax());

            // Mode: 叠写 from the recognition mode list.
            screen.findViewById(R.id.layout_identify_mode).performClick();
            ListView modes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            modes.performItemClick(null, 2, 2);

            controller.pause().stop(); // leaving the screen flags the refresh
        } finally {
            controller.destroy();
        }

        // The next stroke on the pad takes the new style, and recognition starts once the finger
        // has been up for the new pen-up time (200 ms, not the 500 ms before).
        HWKeyboardMiYuView pad = service.getHandwritingView();
        write(pad, WIDTH / 2 - 150, HEIGHT / 3, WIDTH / 2 + 150, HEIGHT / 3);
        int color = ReflectionHelpers.getField(strokes, "strokeColor");
        assertNotEquals(colorBefore, color);
        assertEquals(SettingsStore.getGeekHandwriteLightColor(), color);
        int widthAfter = ReflectionHelpers.getField(strokes, "strokeWidth");
        assertTrue(widthAfter > widthBefore);
        assertTrue((Boolean) ReflectionHelpers.getField(strokes, "overFade"));
        assertEquals(2, HandwriteManager.getInstance().getEngineMode());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals("一", awaitCandidates(service.getCandidateView()).get(0).toString());
    }

    @Test
    public void aTapOnThePadWithoutWritingGivesTheKeyboardBack() {
        HWKeyboardMiYuView pad = startHandwriting();
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, WIDTH / 2, HEIGHT / 3, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, WIDTH / 2, HEIGHT / 3, 0));
        ShadowLooper.idleMainLooper();

        assertFalse(HandwriteOverlay.getInstance().isShowing());
        // The candidate bar above the keyboard takes touches again.
        assertFalse((Boolean) ReflectionHelpers.getField(service.findTopContainer(), "wholeRegionDisabled"));
    }

    /**
     * The handwriting keyboard picked as the user does, on the input-type popup's 手写 item; laid
     * out and drawn once (its keys are placed on the first draw).
     */
    private HWKeyboardMiYuView startHandwriting() {
        InputTypePopup popup = new InputTypePopup(service, service, WIDTH, HEIGHT);
        View content = popup.getContentView();
        layout(content, WIDTH, HEIGHT);
        RecyclerView types = content.findViewById(R.id.recycle_view);
        for (int i = 0; i < types.getChildCount(); i++) {
            View item = types.getChildAt(i);
            TextView label = item.findViewById(R.id.input_type_item_label);
            if (service.getString(R.string.input_type_handwriting).equals(label.getText().toString())) {
                item.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        HWKeyboardMiYuView pad = service.getHandwritingView();
        layout(pad, WIDTH, HEIGHT);
        pad.draw(new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
        return pad;
    }

    /** One stroke with the finger from (x1, y1) to (x2, y2). */
    private static void write(View pad, int x1, int y1, int x2, int y2) {
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10f, y1 + (y2 - y1) * i / 10f, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Recognition runs on the overlay's own thread; its answer comes back through the main looper. */
    private static List<CharSequence> awaitCandidates(CandidateView candidates) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            List<CharSequence> shown = candidates.getSuggestions();
            if (shown != null && !shown.isEmpty()) {
                return shown;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no candidates");
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
