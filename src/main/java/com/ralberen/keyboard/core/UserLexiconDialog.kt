/*
 * Shows a non-cancellable prompt about the lexicon user experience program, and records tracking
 * events tagged with materialId when it is built and when any button is clicked. The dialog is
 * built entirely in init and is then shown through showWithToken, which attaches it to a window
 * token supplied by the caller. The confirm, refuse and close buttons each dismiss the dialog and
 * then invoke confirmClickListener. Only confirm stores the agreement flag in CacheHelper and
 * publishes an event before that callback runs.
 */
package com.ralberen.keyboard.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.DrawableUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

/**
 * 词库用户体验改进计划
 */
class UserLexiconDialog(context: Context, var materialId: String) : Dialog(context, R.style.time_slot_award_dialog) {

    /**
     * 点击任一按钮关闭弹窗后的回调
     */
    var confirmClickListener : (() -> Unit) ?= null

    init {
        setContentView(R.layout.dialog_user_lexicon_tips)
        findViewById<View>(R.id.v_tip_bg)?.apply { background = DrawableUtils.createRoundDrawable(Color.WHITE, 20) }
        // Back presses and outside taps cannot close the dialog, so the user can only close it
        // through one of the three buttons, and each of them invokes the callback.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_permission_tips_title)?.text = context.getString(R.string.user_lexicon_title)
        findViewById<TextView>(R.id.tv_tips_content1)?.text = context.getString(R.string.user_lexicon_content1)
        findViewById<TextView>(R.id.tv_tips_content2)?.text = context.getString(R.string.user_lexicon_content2)
        findViewById<TextView>(R.id.tv_tips_content3)?.text = context.getString(R.string.user_lexicon_content3)
        findViewById<ImageView>(R.id.iv_close_permission_tips)?.apply {
            setOnClickListener {
                // Close reports the same event code as refuse.
                EventTracker.getInstance().track("50000602", "page", "", materialId, "click")
                dismiss()
                confirmClickListener?.invoke()
            }
        }
        findViewById<TextView>(R.id.tv_confirm)?.apply {
            setOnClickListener {
                EventTracker.getInstance().track("50000601", "page", "", materialId, "click")
                // The flag is written before dismissing, publishing and the callback, so code that
                // reacts to the event or to the callback already reads it as true.
                CacheHelper.putBoolean(ContextUtils.getContext(), "Main_has_agree_user_lexicon", true)
                dismiss()
                AndromedaEventManager.get().publishEvent("event_user_expreience", null)
                confirmClickListener?.invoke()
            }
        }
        findViewById<TextView>(R.id.tv_refuse)?.apply {
            setOnClickListener {
                EventTracker.getInstance().track("50000602", "page", "", materialId, "click")
                dismiss()
                confirmClickListener?.invoke()
            }
        }
        window?.attributes?.gravity = Gravity.CENTER

        // The show event is tracked at construction, so it is recorded even if showWithToken never
        // displays the dialog.
        EventTracker.getInstance().track("50000603", "entry", "", this@UserLexiconDialog.materialId, "show")
    }

    override fun dismiss() {
        // Exceptions from the base dismiss are printed instead of thrown, so the click handlers
        // still go on to reach confirmClickListener.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun showWithToken(token: IBinder?) {
        try {
            // With a null token, nothing is configured or shown.
            token?.let {
                window?.apply {
                    attributes?.apply {
                        this.token = it
                        // An attached dialog type is placed in relation to the parent window that
                        // owns the token, and the match-parent size makes the dialog fill it.
                        type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                        width = WindowManager.LayoutParams.MATCH_PARENT
                        height = WindowManager.LayoutParams.MATCH_PARENT
                    }
                    // Assigning the same params back makes the window apply the changed token,
                    // type and size.
                    attributes = attributes
                    // The window is added as non-focusable, and that flag is cleared right after
                    // show(), while FLAG_ALT_FOCUSABLE_IM stays set.
                    addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
                show()
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
