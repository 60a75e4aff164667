/*
 * Builds a full-width, centered dialog that cannot be canceled, shows it, and reports taps on its
 * two views to an OnAgainListener before closing it. Builder holds the dialog, the listener and a
 * lifecycle observer. create() must run before show(), because show() does nothing while the
 * dialog is null. If the context is a FragmentActivity, its ON_DESTROY dismisses the dialog, and
 * the dialog's dismiss listener then unregisters that observer.
 */
package com.ralberen.keyboard.dialog

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.ScreenUtils

open class PayTypeCancelDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {

    class Builder(private val context: Context) : View.OnClickListener {

        private var dialog: PayTypeCancelDialog? = null
        private var onAgainListener: OnAgainListener? = null
        private var lifecycleObserver: LifecycleObserver? = null


        fun create(): Builder {
            dialog = PayTypeCancelDialog(context, R.style.WeslyDialog)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_pay_type_cancel, null)

            // The width is the full screen width and the height wraps the content; both are
            // applied to the content view and to the window.
            val width = ScreenUtils.getScreenWidth()
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog?.setContentView(layout, ViewGroup.LayoutParams(width, height))
            dialog?.window?.setGravity(Gravity.CENTER)
            dialog?.window?.setLayout(width, height)
            // With this off, the back key and outside taps do nothing, so only the two views,
            // dismiss() or the host's destruction close the dialog.
            dialog?.setCancelable(false)

            layout.findViewById<View>(R.id.iv_cancel).setOnClickListener(this)
            layout.findViewById<View>(R.id.tv_pay).setOnClickListener(this)

            // Every dismissal, including one started from onClick or ON_DESTROY, removes the
            // observer so it does not stay registered on the activity.
            this.dialog?.setOnDismissListener {
                dispose()
            }
            // Dismiss the dialog when the hosting activity is destroyed
            lifecycleObserver = object : LifecycleObserver {

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }
            }
            lifecycleObserver?.let {
                if (context is FragmentActivity) {
                    context.lifecycle?.addObserver(it)
                }
            }

            return this
        }

        /**
         * The listener runs before dismiss(); afterwards the dialog is null, so show() does
         * nothing until create() runs again.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.iv_cancel -> {
                    this.onAgainListener?.onAgain()
                    this.dismiss()
                }
                R.id.tv_pay -> {
                    this.onAgainListener?.onCancel()
                    this.dismiss()
                }
                else -> {}
            }
        }

        fun setOnAgainListener(onAgainListener: OnAgainListener): Builder {
            this.onAgainListener = onAgainListener
            return this
        }


        private fun dispose() {
            try {
                lifecycleObserver?.let {
                    if (context is FragmentActivity) {
                        context.lifecycle?.removeObserver(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Nulling the dialog makes a second call, such as ON_DESTROY after a tap, do nothing.
         */
        fun dismiss() {
            try {
                if (dialog != null) {
                    this.dialog?.dismiss()
                    dialog = null
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        fun show() {
            try {
                if (this.dialog != null) {
                    this.dialog?.show()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    interface OnAgainListener {
        fun onAgain()
        fun onCancel()
    }

}
