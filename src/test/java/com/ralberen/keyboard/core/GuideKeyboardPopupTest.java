/*
 * Shows a GuideKeyboardPopup of the 26-key pinyin type at the bottom of a plain activity's decor
 * view, with a null second argument and a 1080 by 600 size, and checks that a click on its go
 * button dismisses it.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyboard guide popup: its go button closes it, so the user can try the keyboard below. */
@RunWith(RobolectricTestRunner.class)
public class GuideKeyboardPopupTest {

    @Test
    public void goButtonClosesTheGuide() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GuideKeyboardPopup popup = new GuideKeyboardPopup(activity, null, 1080, 600, GuidePopupManager.TYPE_PINYIN_26);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertTrue(popup.isShowing());

        // The go view is looked up inside the popup's own content view, not the activity's.
        popup.getContentView().findViewById(R.id.tv_guide_keyboard_go).performClick();
        assertFalse(popup.isShowing());
    }
}
