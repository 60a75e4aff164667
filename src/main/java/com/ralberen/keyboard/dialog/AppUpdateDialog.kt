/*
 * Builds and controls a centered, fixed-width, non-cancelable update prompt. Builder.create must
 * run before the setters, because they write to views found during create and do nothing while
 * those references are null. Taps on the two buttons return to the builder's onClick, which routes
 * them by view id to the listeners set through the setters and records tracking events. The
 * companion flag isShow is set by show or showWithToken and cleared in the dismiss listener. When
 * the context is a FragmentActivity, a lifecycle observer runs dispose on ON_DESTROY.
 */
package com.ralberen.keyboard.dialog

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.DialogInterface
import android.os.IBinder
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.cyralin.llibrary.utils.AppUtils
import com.ralberen.keyboard.R
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.DensityUtils

/**
 * The constructor is private, so Builder.create is the only way to get an instance.
 */
class AppUpdateDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Owns the dialog, its view references and its listeners, and is itself the click listener for
     * both buttons.
     */
    class Builder(private val context: Context) : View.OnClickListener {

        private var lifecycleObserver: LifecycleObserver? = null

        private var titleView : TextView? = null
        private var messageView: TextView? = null

        private var versionView : TextView? = null
        private var okView: TextView? = null

        private var closeView: ImageView? = null

        private var closeListener: View.OnClickListener? = null
        private var okListener: View.OnClickListener? = null

        private var dismissListener: DialogInterface.OnDismissListener? = null

        /**
         * Null before create and after dispose; while null, show and showWithToken do nothing and
         * isShowing returns false.
         */
        private var dialog : AppUpdateDialog? = null

        fun getDialog() = dialog

        fun create(): Builder{
            val dialogBuilder = AppUpdateDialog(context, R.style.WeslyDialog)
            dialog = dialogBuilder
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_app_update, null)
            // 280 dp in pixels is applied to both the content params and the window layout, so the
            // window matches the content width.
            val dialogWidth =  DensityUtils.dp2px(280)
            dialog?.setContentView(
                contentView,
                ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            dialog?.window?.apply {
                setGravity(Gravity.CENTER)
                setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // The back key and touches outside cannot cancel the prompt, so it closes only through
            // dismiss or dispose.
            dialog?.setCancelable(false)

            contentView.findViewById<View>(R.id.iv_close).setOnClickListener(this)
            contentView.findViewById<View>(R.id.tv_ok).setOnClickListener(this)

            titleView = contentView.findViewById(com.ralberen.biz.R.id.tv_title)
            versionView = contentView.findViewById(R.id.tv_version)
            messageView = contentView.findViewById(R.id.tv_text)

            okView = contentView.findViewById(R.id.tv_ok)
            closeView = contentView.findViewById(R.id.iv_close)
            // Runs the caller's dismiss listener first, then clears isShow and records a close
            // event, whatever caused the dismissal.
            dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener{
                override fun onDismiss(di: DialogInterface) {
                    dismissListener?.onDismiss(di)
                    onCloseClicked()
                }

            })

            // INVISIBLE keeps the icon's space in the layout; only setCloseListener makes it
            // visible.
            closeView?.visibility = View.INVISIBLE
            // The default label is "V" plus the app version name, and setVersion can replace it.
            versionView?.text = "V${AppUtils.getVersionName()}"

            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dispose()
                }
            }
            (context as? FragmentActivity)?.lifecycle?.addObserver(lifecycleObserver!!)
            // The show event is recorded here in create, before show is ever called.
            EventTracker.getInstance().track("80000310", "page", "", "", "", "show")

            return this
        }

        /**
         * The close branch only forwards the tap; this handler never dismisses the dialog itself.
         */
        override fun onClick(v: View?) {
            when(v?.id){
                R.id.iv_close->{
                    closeListener?.onClick(v)
                }
                R.id.tv_ok->{
                    // Exceptions from tracking or from the caller's listener are caught and
                    // printed, so they do not escape the click dispatch.
                    try {
                        EventTracker.getInstance().track("80000310", "page", "", "", "", "click")
                        okListener?.onClick(v)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Passing null shows an empty title instead of keeping the previous text.
         */
        fun setTitle(text:String?){
            titleView?.text = text ?: ""
        }
        fun setMessage(text:String?){
            messageView?.text = text ?: ""
        }
        fun setVersion(text:String?){
            versionView?.text = text ?: ""
        }
        fun setOkListener(text: String?, okListener: View.OnClickListener?) {
            this.okView?.text=text
            this.okListener=okListener
        }

        fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener): Builder {
            this.dismissListener=dismissListener
            return this
        }

        /**
         * The string id is resolved through the context from ContextUtils, not the builder's
         * context.
         */
        fun setOkButtonRes(text: Int, okListener: View.OnClickListener?){
            okView?.text= ContextUtils.getContext().getString(text)
            okView?.let { ViewUtils.setVisible(it, true) }
            this.okListener = okListener
        }

        fun setCloseListener(closeListener: View.OnClickListener?){
            closeView?.let { ViewUtils.setVisible(it, true) }
            this.closeListener = closeListener
        }

        private fun onCloseClicked(){
            try {
                // isShow lives in the companion, so every builder shares this single value.
                isShow = false
                EventTracker.getInstance().track("80000310", "page", "", "", "", "close")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * dismiss triggers the dismiss listener above, which clears isShow. A second call skips
         * the dismiss because the dialog is already null.
         */
        fun dispose(){
            try {
                if(dialog != null){
                    dialog?.dismiss()
                    dialog = null
                }
                lifecycleObserver?.let { (context as? FragmentActivity)?.lifecycle?.removeObserver(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun isShowing() = dialog?.isShowing == true

        fun show(){
            try {
                // Does nothing before create or after dispose.
                if(dialog != null) {
                    isShow = true
                    dialog?.show()
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        // Shows the dialog as an attached sub-window of the given token without taking focus
        fun showWithToken(token: IBinder? = null){
            try {
                dialog?.window?.attributes?.token = token
                // An attached dialog type needs the parent window's token. FLAG_NOT_FOCUSABLE
                // leaves input focus with that parent window.
                dialog?.window?.attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                dialog?.show()
                // Unlike show, the flag is set only after the dialog reports that it is showing.
                if (dialog?.isShowing == true) isShow = true
            }catch (e : java.lang.Exception){
                e.printStackTrace()
            }
        }

    }

    companion object {
        var isShow = false
    }

}
