/*
 * Shows the app's ConfirmDialog on a Robolectric activity, once through the
 * MessageDialogUtils.show helper and once built directly. Each test then reads the dialog's views
 * by id to check their text, whether a button is visible or enabled, and what a tap does.
 * ShadowDialog records the latest dialog shown, and the tests use it to find the dialog or to
 * prove that none was shown.
 */
package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.dialog.MessageDialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The app's confirm dialog: title, message, buttons that answer and close it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialogTest {

    @Test
    public void messageDialogShowsTitleAndMessageAndClosesOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper shows the dialog itself and returns nothing, so the test takes it back from
        // ShadowDialog.
        MessageDialogUtils.show(activity, null, "Backup", "Done", 0);

        // The cast fails the test if the helper showed any other kind of dialog.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Backup", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Done", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // Only the OK button was set.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());

        // A tap on OK must dismiss the dialog even though no listener was given.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonsAnswerTheirListenerAndDisabledOrFinishingDoNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> answers = new ArrayList<Integer>();
        // One listener serves both buttons; the which value it records tells which button
        // answered.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answers.add(which);
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // The test expects the third argument true to leave this positive button disabled, as the
        // assertion below checks.
        dialog.setPositiveButton("Add", listener, true);
        // The negative button is given a string resource id rather than text.
        dialog.setNegativeButton(R.string.cancel, listener);
        dialog.show();

        // A disabled button takes no taps.
        assertFalse(dialog.findViewById(R.id.tv_confirm).isEnabled());

        dialog.findViewById(R.id.tv_cancel).performClick();
        // Cancel answers with DialogInterface.BUTTON_NEGATIVE and also closes the dialog.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) answers.get(0));
        assertFalse(dialog.isShowing());

        // A dialog of a finishing activity is not shown.
        activity.finish();
        // Recorded dialogs are cleared first, so a null from getLatestDialog can only mean the new
        // dialog never showed.
        ShadowDialog.reset();
        new ConfirmDialog(activity).show();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
