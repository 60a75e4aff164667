/*
 * Builds and runs a full-width, non-cancelable payment-failure dialog through a nested Builder
 * that owns the dialog and all its hooks. create() must run first: it inflates the layout, wires
 * both buttons to the Builder's onClick, loads the images and registers the Builder with
 * EventBroadcaster and, for a FragmentActivity context, with its lifecycle. Clicks, activity
 * destruction and broadcast events are routed back into the caller's listeners. dismiss() and the
 * dialog's dismiss listener both lead to dispose(), which unregisters those observers again.
 */
package com.ralberen.keyboard.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.R
import com.ralberen.keyboard.util.SizeTagHandler
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ScreenUtils
import java.util.Observable
import java.util.Observer

class PayFailDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    class Builder(private val context: Context) : OnClickListener, Observer {

        /**
         * Stays null until create() runs and is set back to null by dismiss(), so show() and
         * dismiss() do nothing outside that window.
         */
        private var dialog: PayFailDialog? = null
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        private var lifecycleObserver: LifecycleObserver? = null

        private var onPayAgainListener: OnPayAgainListener? = null
        private var onClickCloseListener: OnClickListener? = null
        private var onAppBackgroundListener: OnClickListener? = null


        /**
         * The listener setters may be called before or after this, because each listener is read
         * only when its event fires.
         */
        fun create(): Builder {
            dialog = PayFailDialog(context, R.style.WeslyDialog)

            @SuppressLint("InflateParams")
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_fail, null)

            val width = ScreenUtils.getScreenWidth()
            val layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Width comes from ScreenUtils and height wraps the content, and setLayout repeats the
            // same size on the window.
            dialog?.setContentView(view, layoutParams)

            dialog?.window?.apply {
                setGravity(Gravity.CENTER)
                setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // The back key and outside touches will not close the dialog, so it closes only
            // through the two buttons, dismiss(), or the activity's destruction.
            dialog?.setCancelable(false)

            view.findViewById<View>(R.id.iv_pay_again)?.setOnClickListener(this)
            view.findViewById<View>(R.id.iv_cancel)?.setOnClickListener(this)

            // dispose() may run both here and in dismiss(); removing an observer that is already
            // gone from a java.util.Observable has no effect.
            dialog?.setOnDismissListener {
                onDismissListener?.onDismiss(it)
                dispose()
            }

            lifecycleObserver = object : LifecycleObserver {
                // Dismisses the dialog when the hosting activity is destroyed, so it cannot
                // outlive that activity.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }
            }

            // Html.fromHtml has no built-in handling for the size tag, so SizeTagHandler,
            // constructed with 25, receives it.
            view.findViewById<TextView>(R.id.tv_discount)?.text = Html.fromHtml(
                "现在购买，限时特惠享<font color='#FE5861'><strong><size>5折</strong></size></font>优惠",
                null, SizeTagHandler(25)
            )

            // Any context that is not a FragmentActivity gets no lifecycle hookup and relies on
            // dismiss() alone.
            val lifecycle = (context as? FragmentActivity)?.lifecycle
            lifecycleObserver?.apply {
                lifecycle?.addObserver(this)
            }

            // From here on, update() receives every broadcast event until dispose() unregisters
            // the Builder.
            EventBroadcaster.getInstance().addObserver(this)

            ImageLoader.load(context, view.findViewById(R.id.iv_pay_again), R.drawable.ic_payfail_ok)
            ImageLoader.load(context, view.findViewById(R.id.iv_bg), R.drawable.bg_payfail)
            ImageLoader.load(context, view.findViewById(R.id.iv_title), R.drawable.ic_payfail_text)
            ImageLoader.load(context, view.findViewById(R.id.iv_cancel), R.drawable.ic_payfail_cancel)


            return this
        }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            onDismissListener = listener
            return this
        }

        fun setOnPayAgainListener(onPayAgainListener: OnPayAgainListener): Builder {
            this.onPayAgainListener = onPayAgainListener
            return this
        }

        fun setOnClickCloseListener(onClickCloseListener: OnClickListener): Builder {
            this.onClickCloseListener = onClickCloseListener
            return this
        }

        fun setOnAppBackgroundListener(onAppBackgroundListener: OnClickListener): Builder {
            this.onAppBackgroundListener = onAppBackgroundListener
            return this
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // The close callbacks run while the dialog is still showing, and only afterwards
                // is it dismissed.
                R.id.iv_cancel -> {
                    onClickCloseListener?.onClick(v)
                    onPayAgainListener?.onClose()
                    dismiss()
                }
                R.id.iv_pay_again -> {
                    // Here the order is reversed: the dialog is gone before onAgain runs.
                    dismiss()
                    onPayAgainListener?.onAgain("zfsbtc")
                }
            }
        }


        private fun dispose() {
            try {
                EventBroadcaster.getInstance().deleteObserver(this)
                lifecycleObserver?.apply {

                    val lifecycle = (context as? FragmentActivity)?.lifecycle
                    lifecycle?.removeObserver(this)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        fun dismiss() {
            try {
                // A second call finds dialog null and does nothing.
                if (dialog != null) {
                    dialog?.dismiss()
                    dialog = null
                    // The dismiss listener does not fire for a dialog that was never shown.
                    dispose()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun show() {
            try {
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Acts only on messages of type 18 whose data is the Boolean false; null or non-Boolean
         * data is ignored, and the listener is passed a null view.
         */
        override fun update(o: Observable?, arg: Any?) {
            if (arg is EventMessage) {
                if (arg.type == 18) {
                    (arg.data as? Boolean)?.let {
                        if (!it) {
                            onAppBackgroundListener?.onClick(null)
                        }
                    }
                }
            }
        }

        interface OnPayAgainListener {
            fun onAgain(entranceId: String)
            fun onClose()
        }
    }

}
