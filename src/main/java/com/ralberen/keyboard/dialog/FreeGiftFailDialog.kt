/*
 * Builds and drives a fixed-size, centered modal dialog with close, left and right actions, each
 * of which logs a tracking event. Builder.create() must run before show(): it makes the dialog and
 * inflates its layout, wires the three buttons, attaches a destroy observer to a FragmentActivity
 * host, and logs a show event. Close and right notify the OnCallListener and then dismiss; left
 * opens a web activity and leaves the dialog up. Every dismissal runs the dismiss listener, which
 * clears the builder's dialog reference, resets the shared isShow flag and detaches the observer.
 */
package com.ralberen.keyboard.dialog

import android.app.Activity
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
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.cyralin.llibrary.utils.ScreenUtils

/**
 * The constructor is private, so instances only come from Builder.create().
 */
class FreeGiftFailDialog private constructor(context: Context,
                                             theme: Int) : Dialog(context, theme) {
    companion object {
        /**
         * This flag is shared by all builders: show() sets it to true, and only releaseDialog()
         * sets it back to false, from a dismiss listener.
         */
        var isShow = false
    }

    class Builder(private val context: Activity?) : View.OnClickListener {

        private var dialog: FreeGiftFailDialog? = null
        private var rootLayout: View? = null
        private var lifecycleObserver: LifecycleObserver? = null
        private var onCallListener: OnCallListener? = null

        fun create(): Builder {
            dialog = context?.let { FreeGiftFailDialog(it, R.style.WeslyDialog) }
            rootLayout = context?.let { LayoutInflater.from(it)
                    .inflate(R.layout.dialog_free_gift_fail, null) }
            // The same 280x200 dp size goes on both the content params and the window, so the
            // window matches its content rather than the theme's default size.
            val width = ScreenUtils.dp2px(280f)
            val height = ScreenUtils.dp2px(200f)
            val params = ViewGroup.LayoutParams(width, height)
            dialog?.setContentView(rootLayout!!, params)
            val window = dialog?.window
            window?.setGravity(Gravity.CENTER)
            window?.setLayout(width, height)

            // The back key and outside touches cannot close it, so it only closes through its
            // buttons or explicit dismiss calls.
            dialog?.setCancelable(false)
            // All dismissal paths end here: the buttons, dismiss(), dispose() and the destroy
            // observer.
            dialog?.setOnDismissListener {
                releaseDialog()
            }
            // Dismiss and drop the dialog when the host activity is destroyed
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                    dialog = null
                }
            }
            // A host that is not a FragmentActivity gets no observer, so teardown then relies on
            // dismiss() or dispose().
            lifecycleObserver?.let {
                (context as? FragmentActivity)?.lifecycle?.addObserver(it)
            }
            initView()
            initData()
            // The show event is logged at build time, before show() is ever called.
            EventTracker.getInstance().track("80000295", "entry", "", "", "", "show")
            return this
        }

        private fun initView() {
            rootLayout?.findViewById<View?>(R.id.tv_close)?.setOnClickListener(this)
            rootLayout?.findViewById<View?>(R.id.tv_left)?.setOnClickListener(this)
            rootLayout?.findViewById<View?>(R.id.tv_right)?.setOnClickListener(this)
        }

        private fun initData() {
            if (context is BaseActivity) {

            }
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.tv_close -> {
                    EventTracker.getInstance().track("80000295", "entry", "", "", "", "close")
                    onCallListener?.onClose()
                    dismiss()
                }
                R.id.tv_left -> {
                    EventTracker.getInstance().track("80000295", "entry", "", "", "1", "click")
                    // Unlike the other two buttons, this one does not dismiss, so the dialog stays
                    // open behind the started activity.
                    WebBaseMiYuAct.start(context, "TJFL")
                }
                R.id.tv_right -> {
                    EventTracker.getInstance().track("80000295", "entry", "", "", "2", "click")
                    onCallListener?.onAgain()
                    dismiss()
                }

            }
        }

        fun setOnCallListener(onCallListener:OnCallListener?):Builder{
            this.onCallListener = onCallListener
            return this
        }

        /**
         * The reference is cleared first, so isShow() reports false and later dismiss() calls do
         * nothing.
         */
        private fun releaseDialog() {
            dialog = null
            try{
                isShow = false
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }


        /**
         * Any exception from dismissing is printed and swallowed.
         */
        fun dismiss() {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * This also nulls the reference in case the dismiss listener did not run.
         */
        fun dispose() {
            dismiss()
            dialog = null
        }

        /**
         * This reads the live dialog state, unlike the companion flag, which show() sets even if
         * the dialog fails to appear.
         */
        fun isShow(): Boolean {
            return dialog?.isShowing ?: false
        }

        fun show() {
            try{
                isShow = true
                dialog?.show()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

    /**
     * Both callbacks run before the dialog is dismissed: onClose from tv_close and onAgain from
     * tv_right.
     */
    interface OnCallListener{
        fun onClose()
        fun onAgain()
    }
}
