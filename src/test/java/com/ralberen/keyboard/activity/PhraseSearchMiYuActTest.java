/*
 * Uses up a guest's free phrase searches on the test backend, then checks that one more search
 * opens the web activity. forgetUser("guest") resets the server's record of the user so the count
 * starts fresh. Each search types a query, fires IME_ACTION_SEARCH on the field and waits for the
 * remaining-count label to change, since the label is updated from the server's answer. The loop
 * ends when the label shows none left or after ten searches, whichever comes first.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import backend.TestBackend;

/**
 * A user without super VIP searches phrases for free until the server's count runs out; the next
 * search opens the VIP page instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseSearchMiYuActTest {

    @Test
    public void aSearchPastTheFreeCountAsksForVip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app).forgetUser("guest");
        ActivityController<PhraseSearchMiYuAct> controller =
                Robolectric.buildActivity(PhraseSearchMiYuAct.class, new Intent(app, PhraseSearchMiYuAct.class)).setup();
        PhraseSearchMiYuAct activity = controller.get();
        try {
            TextView left = activity.findViewById(R.id.tv_vip_number);
            EditText field = activity.findViewById(R.id.et_search);
            // The first count comes from the server after setup, so searching starts only once the
            // label shows it.
            TestBackend.waitUntil(() -> String.valueOf(left.getText()).startsWith("剩余搜索次数"));
            // Ten is a cap above the free count of five seen in the final label, so a label that
            // never reaches zero ends the loop instead of running forever.
            for (int i = 0; i < 10 && !String.valueOf(left.getText()).startsWith("剩余搜索次数0/"); i++) {
                String before = String.valueOf(left.getText());
                field.setText("忙");
                field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                TestBackend.waitUntil(() -> !before.equals(String.valueOf(left.getText())));
            }
            // 0/5: no searches left out of five.
            assertEquals("剩余搜索次数0/5", String.valueOf(left.getText()));
            // Empties the queue so the check below sees only what the final search starts.
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // the earlier searches start nothing, but drain whatever is queued
            }

            field.setText("忙");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Runs the search's posted handling before the queue of started activities is read.
            shadowOf(Looper.getMainLooper()).idle();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(WebBaseMiYuAct.class.getName(), started.getComponent().getClassName());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
