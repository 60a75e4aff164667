/*
 * Shows a bottom-anchored tip dialog over whatever screen lies beneath it, then closes itself.
 * onCreate builds and shows the dialog and starts a three-second timer. When the timer finishes,
 * or when the activity pauses, the dialog is dismissed, and the dismiss callback registered on the
 * dialog finishes the activity. The timer and onPause share the dialog field and null it after
 * dismissing, so whichever path runs second skips it.
 */
package com.ralberen.keyboard.splash;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.manage.HotSplashAdWhiteListManager;
import com.ralberen.keyboard.splash.view.BaseMiYuDialog;
import com.ralberen.keyboard.splash.view.Dialog;
import com.ralberen.keyboard.util.DrawableUtils;

public class PermissionTipsMYAct extends FragmentActivity {

    private BaseMiYuDialog dialog;

    /**
     * The timer runs 3000 ms with 500 ms ticks, and the ticks do nothing, so only onFinish
     * matters: the tip stays about three seconds unless a pause ends it sooner.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 500){

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            try {
                if (dialog != null) {
                    // dismissAllowingStateLoss can run even after the activity has saved its
                    // state, where a plain dismiss would throw.
                    dialog.dismissAllowingStateLoss();
                    dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starting this over the system settings brings the app back from the background; kept
        // free of the warm splash, which would pause it and so end it at once.
        HotSplashAdWhiteListManager.INSTANCE.addIgnoreClass(PermissionTipsMYAct.class);
        super.onCreate(savedInstanceState);
        try {
            // The height keeps a 1012:464 width-to-height ratio against the first screen-size
            // entry, which is also passed as the width; for 1080 it is 1080 / 1012 × 464 ≈ 495.2,
            // cast down to 495.
            int height = (int) (DrawableUtils.getScreenSize(PermissionTipsMYAct.this)[0] / 1012.0F * 464.0F);

            // No convert listener is set, so the layout shows as inflated; dim 0 keeps the screen
            // behind undimmed, and a tap outside cancels the dialog.
            dialog = Dialog.newInstance()
                    .setLayoutId(R.layout.dialog_active_ime_remind_layout)
                    .setConvertListener(null)
                    .setWidth(DrawableUtils.getScreenSize(PermissionTipsMYAct.this)[0])
                    .setHeight(height)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(0)
                    .setOutsideCancelable(true)
                    .setThemeStyle(R.style.dialogTopAnimation)
                    .setDismissCallback(new BaseMiYuDialog.DismissCallback() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                // Finishing on dismissal leaves no empty activity behind once the
                                // tip is gone.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show(getSupportFragmentManager());
            // The timer starts only after show returns; if building or showing throws, the catch
            // skips this and no timer runs.
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Leaving the screen ends the tip at once, and the timer is cancelled so its onFinish
            // does not fire after the pause.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
