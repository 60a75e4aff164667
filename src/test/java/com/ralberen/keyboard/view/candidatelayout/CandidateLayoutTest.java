/*
 * Builds the candidate layout under the built-in default theme and presses its clear button. Only
 * the clear button's background state should change; the hide button's current face must stay the
 * same object. The app context, utility context and test backend are set up before the layout is
 * built.
 */
package com.ralberen.keyboard.view.candidatelayout;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.TestBackend;

/** The candidate layout's hide and clear buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CandidateLayoutTest {

    @Test
    public void pressingClearLeavesTheHideButtonUnpressed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        TestBackend.start(app);
        ThemeManager.applyTheme(ThemeManager.BUILT_IN_DEFAULT);
        CandidateLayout layout = new CandidateLayout(app);
        View hide = layout.findViewById(R.id.btn_hide_suggestion);
        View clear = layout.findViewById(R.id.btn_clear_suggestion);
        // getCurrent returns the drawable chosen for the present state, so these captures are the
        // unpressed faces to compare against.
        Drawable hideFace = hide.getBackground().getCurrent();
        Drawable clearFace = clear.getBackground().getCurrent();

        clear.setPressed(true);

        // The clear button shows its pressed face; the hide button keeps its own.
        assertNotSame(clearFace, clear.getBackground().getCurrent());
        // assertSame checks identity: if both buttons shared one state drawable, the hide button's
        // face would switch along with the clear press.
        assertSame(hideFace, hide.getBackground().getCurrent());
    }
}
