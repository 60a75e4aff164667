/*
 * Builds the ad dialog from a GifItemAdBean whose countdown and lifetime are given as strings of
 * seconds, then advances the main looper's clock to run the dialog's timers. A countdown of 2
 * starts at 00:02 with the close button gone; after 3 seconds the close button shows, the
 * countdown hides, and the dialog is still open. With an empty countdown the close button shows at
 * once, and a lifetime of 2 has closed the dialog by 4 seconds.
 */
package com.ralberen.keyboard.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.ralberen.biz.bean.GifItemAdBean;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The GIF strip's ad dialog: the close button waits for the countdown, the lifetime closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedEnvelopeAdDialogTest {

    /**
     * Each call builds a fresh activity to host its dialog and passes null as the dialog's second
     * constructor argument.
     */
    private RedEnvelopeAdDialog showAd(String countDown, String lifeTime) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifItemAdBean ad = new GifItemAdBean();
        ad.setDialogCountDownTime(countDown);
        ad.setDialogLifeTime(lifeTime);
        RedEnvelopeAdDialog dialog = new RedEnvelopeAdDialog(activity, null).bindAd(ad);
        dialog.show();
        return dialog;
    }

    @Test
    public void closeButtonShowsWhenTheCountdownEnds() {
        // The lifetime is "0" here, and the dialog is still open after 3 seconds, so a zero
        // lifetime does not close it.
        RedEnvelopeAdDialog dialog = showAd("2", "0");
        View close = dialog.findViewById(R.id.red_envelop_dialog_close);
        TextView countdown = dialog.findViewById(R.id.re_dialog_countdown_tv);
        assertEquals(View.GONE, close.getVisibility());
        assertEquals("00:02", countdown.getText().toString());

        // Advancing the clock by 3 seconds runs every delayed task due in that span, which takes
        // the 2-second countdown to its end.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void dialogClosesAfterItsLifetime() {
        // With an empty countdown there is nothing to wait for, so the close button is visible
        // right away.
        RedEnvelopeAdDialog dialog = showAd("", "2");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.red_envelop_dialog_close).getVisibility());
        // Four seconds leaves a margin past the 2-second lifetime.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }
}
