/*
 * Reports a click event and, if the input method has an input window token, shows an offer over
 * the keyboard. When AdSwitch is on, the FeatureFlags check decides between only reporting and
 * also posting ShowSuperVipDialogTask to the main handler. Otherwise, if ShareHelper2 allows it, a
 * dialog is built and kept in the outer object's exclusiveDialog. ShowSuperVipDialogTask shares
 * that outer object's isSuperVipVideoReceiveDialog flag with later runs.
 */
package com.ralberen.keyboard.util.log

import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.ShareHelper2
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.dialog.SuperVipReceiveDialog
import android.os.IBinder
import com.ralberen.shadow.advert.AdSwitch
import com.cyralin.llibrary.utils.AppUtils

/**
 * 上报点击事件，并在输入窗口存在时显示弹窗
 */
internal class ServiceBindRunnable(val outer: LatinIMEShadowImpl) : Runnable {
    override fun run() {
        // The fourth argument is "1" or "0" depending on whether a window token exists when this
        // runs.
        EventTracker.getInstance().track("80000362", "page", "", (if (MiYuIMEService.getInstance().inputWindowToken != null) "1" else "0"), "104", "click")
        val inputWindowToken = MiYuIMEService.getInstance().inputWindowToken
        if (inputWindowToken != null) {
            if (AdSwitch.isEnabled()) {
                //广告流程-开关受FeatureFlags 作用
                if (!AppConfig.FeatureFlags.isEnabled()) {
                    EventTracker.getInstance().track("80000362", "page", "", "", "105", "click")
                } else {
                    EventTracker.getInstance().track("80000362", "page", "", "", "106", "click")
                    AppUtils.getMainHandler().post(ShowSuperVipDialogTask(inputWindowToken, this))
                }
            } else if (ShareHelper2.isAllowed(true)) {
                var dialog = outer.exclusiveDialog
                // A new dialog is built only when none is held or the held one is no longer
                // showing, so repeated runs keep a single visible dialog.
                if (dialog == null || !dialog.isShowing) {
                    val share = ShareHelper2("jpyhqqdtc")
                    dialog = share.buildDialog(AppUtils.getContext(), true, inputWindowToken, null)
                    outer.exclusiveDialog = dialog
                }
            }
        }
    }
}

/**
 * Shows the super VIP offer (watch a video to receive it) over the keyboard's window, once at a
 * time; the keyboard's companion knows while it shows.
 */
internal class ShowSuperVipDialogTask(private val token: IBinder, private val owner: ServiceBindRunnable) : Runnable {
    override fun run() {
        val shadow = owner.outer
        // Stops a second dialog from opening while one is already marked as showing.
        if (shadow.isSuperVipVideoReceiveDialog) {
            return
        }
        val builder = SuperVipReceiveDialog.Builder(AppUtils.getContext()).create()
        builder.setOnDismissListener { shadow.isSuperVipVideoReceiveDialog = false }
        // The flag is set before the dialog is shown, and the dismiss listener above clears it, so
        // the guard covers the whole time the dialog is visible.
        shadow.isSuperVipVideoReceiveDialog = true
        builder.showWithToken(token)
    }
}
