/*
 * Starts the picture browser with a one-emoji list in its bundle and opens the collection-name
 * dialog on it. The dialog window is laid out by hand so its views have a size to aim touches at.
 * The insert view is then tapped twice. The number of collections in ImageStorageManager must stay
 * the same after a tap with an empty name, with the dialog still open, and must go up by one after
 * a name is typed.
 */
package com.ralberen.keyboard.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.GifBrowseMiYuAct;
import com.ralberen.keyboard.emoji.bean.EmojiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** In the picture browser, 确定 with the name box empty makes no collection; a typed name makes one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InsertCollectionNameDialogTest {

    /** A finger's tap (down, up), which, unlike performClick, respects clickable. */
    private static void tap(View view) {
        // Both events share one down time and the up is stamped 50 ms later. The point is the
        // view's centre, which is only inside the view once it has been measured and laid out.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A click from an up event is posted to the main looper, so idling is what actually runs
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyNameCreatesNoCollection() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ArrayList<EmojiBean> list = new ArrayList<>();
        EmojiBean emoji = new EmojiBean();
        emoji.id = "1";
        emoji.image = "http://127.0.0.1/files/emoji_1.png";
        list.add(emoji);
        Bundle bundle = new Bundle();
        // The list travels as a serializable extra inside the bundle that the activity reads from
        // INTENT_BUNDLE.
        bundle.putSerializable(GifBrowseMiYuAct.INTENT_DATA, list);
        bundle.putString(GifBrowseMiYuAct.CATEGORY_TYPE, "3");
        Intent intent = new Intent(app, GifBrowseMiYuAct.class).putExtra(GifBrowseMiYuAct.INTENT_BUNDLE, bundle);
        ActivityController<GifBrowseMiYuAct> controller = Robolectric.buildActivity(GifBrowseMiYuAct.class, intent).setup();
        try {
            // as the 创建合集 tile of the browser's 添加 dialog opens it
            InsertCollectionNameDialog naming = InsertCollectionNameDialog.newInstance(controller.get());
            naming.show();
            View root = naming.getWindow().getDecorView();
            // Measuring and laying out the decor view at 1080×1920 gives the insert view a real
            // width and height for tap to use.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            View insert = naming.findViewById(R.id.insert);
            // The count before the taps is the baseline, so collections already stored do not
            // affect the check.
            int before = ImageStorageManager.getInstance().getMyCollections().size();

            tap(insert);
            assertEquals(before, ImageStorageManager.getInstance().getMyCollections().size());
            // The dialog stays open after the empty-name tap, so the same dialog can take the
            // typed name.
            assertTrue(naming.isShowing());

            ((EditText) naming.findViewById(R.id.input_text)).setText("收藏");
            tap(insert);
            // One tap with a name adds exactly one collection.
            assertEquals(before + 1, ImageStorageManager.getInstance().getMyCollections().size());
        } finally {
            // Runs even when an assertion fails, so the browser activity is always torn down.
            controller.pause().stop().destroy();
        }
    }
}
