/*
 * Builds a centered, cancelable dialog from the dialog_article_tips layout and ties it to the
 * hosting activity's lifecycle. create must run before show, because show does nothing while the
 * dialog is null. create also registers an observer that dismisses the dialog on ON_DESTROY when
 * the context is a FragmentActivity, and the dialog's dismiss listener unregisters that observer.
 */
package com.ralberen.keyboard.dialog

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.annotation.StyleRes
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 语弹文章页提示弹框
 */
class ArticleTipsDialog private constructor(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val context: Context) : View.OnClickListener {
        private var dialog: ArticleTipsDialog? = null
        var lifecycleObserver: LifecycleObserver? = null

        fun create(): Builder {
            dialog = ArticleTipsDialog(context, R.style.WeslyDialog)
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_article_tips, null)
            // The value DensityUtils.dp2px gives for 260 is used for both the content view params
            // and the window layout, so the two widths match.
            val dialogW = DensityUtils.dp2px(260)

            val params = ViewGroup.LayoutParams(dialogW, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog!!.setContentView(contentView, params)

            dialog!!.window?.run {
                setGravity(Gravity.CENTER)
                setLayout(dialogW, ViewGroup.LayoutParams.WRAP_CONTENT) //默认宽度

            }
            dialog?.run {
                setCancelable(true)
                // Any dismissal, whether by back press or by dismiss(), unregisters the observer,
                // so the activity's lifecycle stops referencing this builder.
                setOnDismissListener {
                    removeLifecycleObserver()
                }
            }
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }
            }
            // Only a FragmentActivity context gets the observer; any other context leaves the
            // dialog unbound to a lifecycle.
            lifecycleObserver?.run {
                (context as? FragmentActivity)?.lifecycle?.addObserver(this)
            }
            return this
        }

        override fun onClick(v: View?) {
            when (v?.id) {
            }
        }


        private fun removeLifecycleObserver() {
            // Failures during removal are printed and swallowed, so this never throws out of the
            // dismiss listener.
            kotlin.runCatching {
                lifecycleObserver?.run {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(this)
                }
            }.onFailure {
                it.printStackTrace()
            }
        }

        fun dismiss() {
            try {
                if (dialog != null) {
                    dialog?.dismiss()
                    // Clearing the reference turns later show calls into no-ops until create is
                    // called again.
                    dialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun show() {
            try {
                if (null != dialog) dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
