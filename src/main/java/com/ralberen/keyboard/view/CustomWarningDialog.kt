/*
 * Builds a centered, full-width warning dialog whose copy button records a tracking event, opens a
 * support chat page through WebBaseMiYuAct and then closes the dialog. build() must run before
 * show() or dismiss(), because both act only on the dialog that build() creates.
 */
package com.ralberen.keyboard.view

import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct

/**
 * 黑名单提示弹窗，引导用户联系客服
 *
 * @param context 上下文
 */
class CustomWarningDialog(private val context: Context) {
    /**
     * Stays null until build() runs, so calling show() or dismiss() before that does nothing.
     */
    private var dialog: Dialog? = null
    private var tvCopy: TextView? = null
    private var display: Display? = null

    fun build(): CustomWarningDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_black_list_warnning, null)
        tvCopy = view.findViewById(R.id.tv_copy)
        tvCopy?.setOnClickListener {
            EventTracker.getInstance().track("80000229","entry","click")
            WebBaseMiYuAct.startActivity(context,"客服与反馈","https://www.v5kf.com/public/chat/chat?sid=YOUR_SID&entry=5&ref=link&accountid=YOUR_ACCOUNT_ID&group_id=0&worker_id=YOUR_WORKER_ID")
            dialog?.dismiss()
        }
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)!!
        tvHint.text = "您的金币可能无法正常获取，请添加客服解决"
        display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Uses the display width as the view's minimum width, so the content spans the screen;
        // falls back to 0 if no display was obtained.
        view.minimumWidth = display?.width ?: 0
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog!!.setContentView(view)
        val dialogWindow = dialog!!.window
        dialogWindow?.setGravity(Gravity.CENTER)
        val lp = dialogWindow?.attributes
        // With center gravity, zero x and y offsets keep the dialog in the middle of the screen.
        lp?.x = 0
        //距离中心的y坐标
        lp?.y = 0
        dialogWindow?.attributes = lp
        return this
    }

    fun show() {
        // Returning early keeps a repeated show() from showing a dialog that is already visible.
        if (dialog?.isShowing == true) {
            return
        }
        dialog?.show()
    }

    fun dismiss() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }
}
