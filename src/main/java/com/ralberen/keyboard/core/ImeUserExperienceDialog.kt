/*
 * A non-cancelable consent dialog that picks its title and body texts once in init from materialId
 * and records a show event as soon as it is constructed, before it is ever shown. Each of its
 * three buttons (close, allow, refuse) records its own click event, calls dismiss and then
 * confirmClickListener. Only allow also stores two agreement flags, launches SettingsLauncher and
 * publishes an event. showWithToken attaches the window to a given window token and shows it full
 * screen.
 */
package com.ralberen.keyboard.core

import android.app.Dialog
import android.content.Context
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.view.JustifyTextView
import com.ralberen.keyboard.view.SettingsLauncher
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * description:同意协议对话框
 */
class ImeUserExperienceDialog(context: Context, var materialId: String) :
    Dialog(context, R.style.time_slot_award_dialog) {

    //点击确定或取消
    var confirmClickListener: (() -> Unit)? = null


    init {
        setContentView(R.layout.dialog_input_log_permission_tips)
        setCancelable(false)
        // Only these three ids switch to the association texts and reveal the third paragraph. Any
        // other id, including unknown ones, gets the user-experience texts with the third
        // paragraph hidden.
        if (materialId == "3" || materialId == "10" || materialId == "11") {
            findViewById<TextView>(R.id.tv_permission_tips_title)?.text =
                StringUtils.getString(R.string.expression_association_title)
            findViewById<JustifyTextView>(R.id.tv_tips_content1)?.text =
                StringUtils.getString(R.string.expression_association_content1)
            findViewById<JustifyTextView>(R.id.tv_tips_content2)?.text =
                StringUtils.getString(R.string.expression_association_content2)
            findViewById<JustifyTextView>(R.id.tv_tips_content3)?.visibility =
                View.VISIBLE
            findViewById<JustifyTextView>(R.id.tv_tips_content3)?.text =
                StringUtils.getString(R.string.expression_association_content3)
        } else {
            findViewById<TextView>(R.id.tv_permission_tips_title)?.text =
                StringUtils.getString(R.string.user_experience_title)
            findViewById<JustifyTextView>(R.id.tv_tips_content1)?.text =
                StringUtils.getString(R.string.user_experience_content1)
            findViewById<JustifyTextView>(R.id.tv_tips_content2)?.text =
                StringUtils.getString(R.string.user_experience_content2)
            // GONE also drops the paragraph's space, so the second paragraph ends the body.
            findViewById<JustifyTextView>(R.id.tv_tips_content3)?.visibility =
                View.GONE
        }
        // Unlike the text lookups above, the three button lookups are dereferenced without a safe
        // call, so the layout must contain these ids or construction throws.
        findViewById<ImageView>(R.id.iv_close_permission_tips).setOnClickListener {
            //点击“关闭”，发布事件
            EventTracker.getInstance().track(
                "70000103",
                "page",
                "",
                materialId,
                "click"
            )

            // Dismiss runs before the listener, and the same listener fires for close, allow and
            // refuse, so it cannot tell which button was pressed.
            dismiss()
            confirmClickListener?.invoke()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            //点击“允许”，发布事件
            EventTracker.getInstance().track(
                "50000601",
                "page",
                "",
                materialId,
                "click"
            )
            // Both flags are written together only on allow; refuse and close leave whatever
            // values were stored before.
            CacheHelper.putBoolean(AppUtils.getContext(), "Main_has_agree_user_experience", true)
            CacheHelper.putBoolean(AppUtils.getContext(), "Main_has_agree_user_lexicon", true)
            // Settings are launched and the event is published, with a null payload, before the
            // dialog is dismissed.
            SettingsLauncher.getInstance().launch()
            AndromedaEventManager.get().publishEvent("event_user_expreience", null)
            dismiss()
            confirmClickListener?.invoke()
        }
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            //点击“拒绝”，发布事件
            EventTracker.getInstance().track(
                "50000602",
                "page",
                "",
                materialId,
                "click"
            )
            dismiss()
            confirmClickListener?.invoke()
        }

        // Centring is set here, and showWithToken later widens the window to match the parent
        // while keeping this gravity.
        window?.attributes?.apply {
            gravity = Gravity.CENTER
        }

        //展示时发布事件
        EventTracker.getInstance().track(
            "50000603",
            "entry",
            "",
            materialId,
            "show"
        )
    }


    /**
     * Any exception from closing is printed and swallowed, so every button handler still reaches
     * its confirmClickListener call.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null token returns at once: nothing is shown and the listener is never called.
     */
    fun showWithToken(token: IBinder?) {
        if (token == null) {
            return
        }
        try {
            window?.apply {
                attributes?.apply {
                    // The attached-dialog type relies on this token to place the window on top of
                    // an existing window rather than on an activity.
                    this.token = token
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
                setAttributes(attributes)
                // FLAG_NOT_FOCUSABLE is set only for the show call, while FLAG_ALT_FOCUSABLE_IM is
                // added for good.
                addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
            show()
            // After show the window becomes focusable again, and FLAG_ALT_FOCUSABLE_IM stays set.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        } catch (e: Exception) {
            // If show throws, the exception is printed, the dialog stays hidden and the listener
            // is not called.
            e.printStackTrace()
        }
    }
}
