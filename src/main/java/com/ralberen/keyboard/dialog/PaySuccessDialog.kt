/*
 * Builds and shows a full-width dialog confirming a paid upgrade, with a tips line that names the
 * product. create() must run first: it makes the dialog, binds its views, and registers the
 * builder with EventBroadcaster and, when the context is a FragmentActivity, with that activity's
 * lifecycle. Until then show() and dismiss() do nothing. Every dismissal runs the caller's dismiss
 * listener and then removes both registrations. While registered, update() passes one broadcast
 * event type on to the background listener.
 */
package com.ralberen.keyboard.dialog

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
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.ScreenUtils
import java.util.Observable
import java.util.Observer

/**
 * @desc 支付成功
 */
class PaySuccessDialog : Dialog {

    private constructor(context: Context, theme: Int) : super(context, theme)

    private constructor(context: Context) : super(context)

    /**
     * The builder owns the dialog and its views, handles the button click and observes broadcast
     * events, so EventBroadcaster keeps it reachable until the dialog is dismissed.
     */
    class Builder(private val context: Context) : View.OnClickListener, Observer {

        private var ivTitle: ImageView? = null
        private var ivIcon: ImageView? = null
        private var ivIconBg: ImageView? = null
        private var tvTips: TextView? = null
        private var btOk: Button? = null
        private var onClickListener: View.OnClickListener? = null
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        // Set by create() and cleared by dismiss(), so show() does nothing after a dismissal until
        // create() runs again.
        private var dialog: PaySuccessDialog? = null
        private var onAppBackgroundListener:View.OnClickListener?=null
        private var lifecycleObserver: LifecycleObserver? = null

        /**
         * 创建弹窗
         */
        fun create(productName: String?="超级会员"): Builder {
            dialog = PaySuccessDialog(context, R.style.WeslyDialog)

            val view =
                LayoutInflater.from(context).inflate(R.layout.dialog_pay_success, null)

            val width = ScreenUtils.getScreenWidth()
            val params = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.setContentView(view, params)

            val window = dialog?.window
            window?.setGravity(Gravity.CENTER)
            // The window is sized as well as the content view, so the dialog spans the whole
            // screen width instead of the theme's window width.
            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

            view.findViewById<View>(R.id.bt_ok)?.setOnClickListener(this)
            ivTitle = view.findViewById(R.id.iv_title)
            ivIcon = view.findViewById(R.id.iv_icon)
            ivIconBg = view.findViewById(R.id.iv_icon_bg)
            tvTips = view.findViewById(R.id.tv_tips)
            btOk = view.findViewById(R.id.bt_ok)
            //注销事件
            dialog?.setOnDismissListener {
                // Runs on every dismissal, whether from the button, the lifecycle or elsewhere:
                // the caller's listener fires first, then both observer registrations are dropped.
                onDismissListener?.onDismiss(it)
                unregisterObservers()
            }
            // When the host activity is destroyed the dialog is dismissed, and that dismissal
            // unregisters the observers; contexts that are not a FragmentActivity get no such
            // link.
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }
            }
            (context as? FragmentActivity)?.lifecycle?.addObserver(lifecycleObserver!!)

            tvTips?.let {
                val productName = if (!productName.isNullOrEmpty()) {
                    productName
                } else {
                    "productName"
                }
                // The product name is placed inside a font tag and parsed by Html.fromHtml, so any
                // markup in the name is interpreted rather than shown as text.
                it.text = Html.fromHtml("已成功升级为<font color='#F57F2E'>“$productName”<br/>快去享受权益吧</font>")
            }
            // Paired with deleteObserver in unregisterObservers; if the dialog is never dismissed,
            // the builder stays registered.
            EventBroadcaster.getInstance().addObserver(this)
            return this
        }


        fun setOnClickListener(onClickListener: View.OnClickListener): Builder {
            this.onClickListener = onClickListener
            return this
        }

        fun setOnAppBackgroundListener(onAppBackgroundListener: View.OnClickListener): Builder {
            this.onAppBackgroundListener = onAppBackgroundListener
            return this
        }


        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            this.onDismissListener = listener
            return this
        }

        override fun onClick(view: View?) {
            if (view?.id == R.id.bt_ok) {
                // The caller's listener runs before the dismissal, so it still sees the dialog on
                // screen.
                onClickListener?.onClick(view)
                dismiss()
            }
        }

        private fun unregisterObservers() {
            try {
                EventBroadcaster.getInstance().deleteObserver(this)
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }
            } catch (e: Throwable) {
                // Failures are only logged, so the dismiss callback always finishes.
                e.printStackTrace()
            }
        }

        fun dismiss() {
            try {
                if (null != dialog) {
                    dialog?.dismiss()
                    // Clearing the reference makes later dismiss() calls do nothing, for example a
                    // lifecycle destroy after the button has already closed the dialog.
                    dialog = null
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        fun show() {
            try {
                if (null != dialog) {
                    dialog?.show()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun update(o: Observable?, arg: Any?) {
            // Arguments that are not an EventMessage, and all other event types, are ignored.
            if (arg !is EventMessage) return
            when (arg.getType()) {
                // the app went to the background
                18 -> {
                    (arg.getData() as? Boolean).also {
                        // Only data that is the Boolean false calls the listener, and it is passed
                        // a null view; true, null or non-Boolean data do nothing.
                        it?.let {
                            if (!it) {
                              onAppBackgroundListener?.onClick(null)
                            }
                        }
                    }
                }
            }
        }
    }

}
