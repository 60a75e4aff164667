/*
 * Shows the voice panel on a plain activity's decor view, with null passed for the constructor's
 * second argument, then calls stopRecording and checks that the panel is no longer showing.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The panel shown while space is held for voice input. */
@RunWith(RobolectricTestRunner.class)
public class SpaceVoicePopupWindowTest {

    @Test
    public void releasingSpaceClosesThePanelWhenNoRecognizerIsThere() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View parent = host.getWindow().getDecorView();
        // The null second argument is the case the test name calls having no recognizer.
        SpaceVoicePopupWindow panel = new SpaceVoicePopupWindow(host, null, 300, 200, 300);
        panel.setupViews();
        panel.showAt(parent, 0, 0, 0);
        panel.stopRecording();
        assertFalse(panel.isShowing());
    }
}
