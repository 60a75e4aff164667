/*
 * Builds a screen-wide, centered upsell dialog whose title depends on a mode. Its pay button opens
 * WebBaseMiYuAct for the originating page, and its cancel button closes it. create must run before
 * show: it inflates dialog_phrase_super_vip, records a show event and, for a FragmentActivity
 * context, registers an observer that dismisses and drops the dialog on ON_DESTROY. Each dismissal
 * notifies the caller's listener, records another event and unregisters the observer. show
 * registers the observer again, so the same dialog can be reshown until dispose clears it.
 */
package com.ralberen.keyboard.dialog

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StyleRes
import android.support.v4.app.FragmentActivity
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.cyralin.llibrary.utils.ScreenUtils

/**
 * 语弹超级vip弹框
 */
class PhraseSuperVipDialog private constructor(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    companion object {
        /**
         * 语弹免费次数
         */
        const val MODE_SURPLUS = 0
        /**
         * 文本提示，仅展示会员权益
         */
        const val MODE_TIPS = 1
    }

    class Builder(private val context: Context) : View.OnClickListener {
        private var dialog: PhraseSuperVipDialog? = null
        private var tvTitle: TextView? = null
        private var tvTips: TextView? = null
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        private var lifecycleObserver: LifecycleObserver? = null


        fun create(mode: Int = MODE_SURPLUS, page: String? = "YDXQ"): Builder {
            // The page is kept for the pay branch in onClick and may be null; leaving the argument
            // out gives YDXQ, the field's starting value.
            this.page = page
            dialog = PhraseSuperVipDialog(context, R.style.WeslyDialog)
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_phrase_super_vip, null)


            val dialogW = ScreenUtils.getScreenWidth()
            val params = ViewGroup.LayoutParams(dialogW, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog!!.setContentView(contentView, params)

            dialog!!.window?.run {
                setGravity(Gravity.CENTER)
                setLayout(dialogW, ViewGroup.LayoutParams.WRAP_CONTENT) //默认宽度

            }
            dialog?.run {
                // Runs on every dismissal path, including pay, cancel and back. The caller's
                // listener is read at that moment, so setOnDismissListener works before or after
                // create.
                setOnDismissListener {
                    onDismissListener?.onDismiss(it)
                    removeLifecycleObserver()
                }
                contentView.findViewById<View>(R.id.btn_pay).setOnClickListener(this@Builder)
                contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener(this@Builder)

                tvTips = contentView.findViewById(R.id.tv_tips)
                tvTitle = contentView.findViewById(R.id.tv_title)

                // Mode 0 (MODE_SURPLUS) gives 免费次数用完啦; 1 or any other value gives 温馨提示.
                tvTitle?.text = if (mode == MODE_SURPLUS) "免费次数用完啦" else "温馨提示"
                tvTips?.text = Html.fromHtml("开通<font color='#F57F2E'>“超级会员”<br/></font>即可享受语弹及其他权益")


            }
            // The show event is recorded at build time, not in show. A dialog that is built but
            // never shown still counts once, and a reshown one does not count again.
            EventTracker.getInstance().track("80000179", "page", "", "", "", "show")
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                    // Dropping the dialog makes later show calls do nothing and isShow return
                    // false.
                    dialog = null
                }
            }
            lifecycleObserver?.run {
                (context as? FragmentActivity)?.lifecycle?.addObserver(this)
            }
            return this
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.btn_pay -> {
                    // Records the click, opens the page, then dismisses, which fires the dismiss
                    // listener as well.
                    EventTracker.getInstance().track("80000179", "page", "", "", "", "click")
                    WebBaseMiYuAct.start(context, page)
                    dismiss()
                }
                R.id.tv_cancel -> dismiss()
            }
        }

        /**
         * 消失监听
         */
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) = this.apply {
            // Returns the builder so the call can be chained.
            this.onDismissListener = listener
        }

        private fun removeLifecycleObserver() {
            try {
                // Recorded on every dismissal, because the dismiss listener is this method's only
                // caller.
                EventTracker.getInstance().track("80000182", "page", "", "", "", "click")
                lifecycleObserver?.run {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun dismiss() {
            try {
                // Unlike dispose, this keeps the reference, so show can display the same dialog
                // again.
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun dispose() {
            dismiss()
            dialog = null
        }

        fun isShow(): Boolean {
            return dialog != null && dialog!!.isShowing
        }

        fun show() {
            try {
                // Skipped while the dialog is already showing. The observer is added again because
                // the previous dismissal removed it.
                if (!isShow() && dialog != null) {
                    lifecycleObserver?.run {
                        (context as? FragmentActivity)?.lifecycle?.addObserver(this)
                    }
                    dialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 从哪个页面弹出的
         */
        private var page: String? = "YDXQ"
    }


}
