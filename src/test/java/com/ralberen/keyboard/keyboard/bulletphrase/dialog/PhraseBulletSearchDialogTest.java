/*
 * Starts the test server, stores a cached flag as false and launches PhraseMyMiYuAct. It then
 * shows the phrase guide at PAGE_MAIN and closes it. Next the activity is paused, the clipboard is
 * set and the activity is resumed, and 2 s of looper time are run. The latest dialog must then be
 * a showing PhraseBulletSearchDialog with the copied text. The finally block takes the activity
 * down even when an assertion fails.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.PhraseMyMiYuAct;
import com.ralberen.keyboard.dialog.PhraseGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.TestBackend;

/**
 * A user who closed the phrase guide at its first step, copied what someone said and comes back
 * to the app is asked whether to search it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseBulletSearchDialogTest {

    @Test
    public void comingBackWithCopiedTextOffersToSearchIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // The flag is written before setup(), so anything that reads it while the activity starts
        // sees false.
        CacheHelper.putProcessBoolean(app, "Business_p_p_dialog_key_v2", false);
        ActivityController<PhraseMyMiYuAct> controller = Robolectric.buildActivity(PhraseMyMiYuAct.class).setup();
        try {
            new PhraseGuideDialog.Builder(controller.get()).create(PhraseGuideDialog.PAGE_MAIN).show();
            // The latest dialog here is the guide just shown, and its close button ends it at its
            // first step.
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();

            // The clipboard changes between pause and resume, as if the text had been copied in
            // another app.
            controller.pause();
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, "你今天怎么不理我"));
            controller.resume();
            // Two seconds of looper time let the work posted on resume run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // getLatestDialog returns the newest dialog, so the prompt must have opened after the
            // guide.
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt instanceof PhraseBulletSearchDialog);
            assertTrue(prompt.isShowing());
            assertEquals("你今天怎么不理我",
                    ((TextView) prompt.findViewById(R.id.tv_search_content)).getText().toString());
            prompt.findViewById(R.id.iv_close).performClick();
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
