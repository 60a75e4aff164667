/*
 * Shows a centered, cancelable tip dialog with five buttons, each of which opens a fixed app
 * package if it is installed and otherwise shows an install prompt. Builder.create() must run
 * first, because it builds the dialog, wires the buttons and registers an observer that dismisses
 * the dialog when a FragmentActivity host is destroyed. If create() has not run, show() and
 * dismiss() do nothing. show() first closes whatever dialog the companion's shared reference
 * holds, then shows this one, schedules a timed dismiss and records itself. Every dismissal path
 * ends in the dismiss listener, which releases the timer, the observer and the shared reference.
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
import android.widget.TextView
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.util.MainHandler
import com.cyralin.llibrary.utils.ResourceUtils
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ToastUtils

class PhraseGoChatDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object {
        /**
         * The one dialog currently on screen across all builders, so that a newer show() can close
         * an older dialog. Only show() sets it, and dismiss() and the dismiss listener clear it.
         */
        var phraseGoChatDialog: PhraseGoChatDialog? = null
    }

    class Builder(private val context: Context) :View.OnClickListener{

        private var dialog: PhraseGoChatDialog? = null
        /**
         * Kept as a single instance because removeCallbacks in dispose() only matches this exact
         * Runnable object.
         */
        val runnable = Runnable {
            dismiss()
        }
        private var lifecycleObserver: LifecycleObserver? = null
        fun create():Builder {
            dialog = PhraseGoChatDialog(context, R.style.WeslyDialog)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_phrase_go_chat_tip, null)
            // The dialog leaves a 27dp margin on each side, so on a 1080 px wide screen at density
            // 3 the width is 1080 - 81 * 2 = 918 px.
            val width = ScreenUtils2.getScreenWidth(context) - DensityUtils.dp2px(27) * 2
            dialog?.setContentView(layout,ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT))
            dialog?.window?.setGravity(Gravity.CENTER)
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)

            // Back presses, outside touches and dismiss() all reach this listener. The identity
            // check keeps the shared reference when show() has already replaced it with a newer
            // dialog.
            dialog?.setOnDismissListener {
               if (phraseGoChatDialog === it) phraseGoChatDialog = null
               dispose()
            }

            layout?.findViewById<TextView>(R.id.tv_weixin)?.setOnClickListener(this)
            layout?.findViewById<TextView>(R.id.tv_qq)?.setOnClickListener(this)
            layout?.findViewById<TextView>(R.id.tv_momo)?.setOnClickListener(this)
            layout?.findViewById<TextView>(R.id.tv_tantan)?.setOnClickListener(this)
            layout?.findViewById<TextView>(R.id.tv_soul)?.setOnClickListener(this)

            // Close the dialog when the hosting activity is destroyed
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }
            }
            // The observer is registered only when the context is a FragmentActivity, so other
            // hosts get no dismiss on destroy.
            lifecycleObserver?.let { (context as? FragmentActivity)?.lifecycle?.addObserver(it) }

            return this
        }

        /**
         * Each branch checks the package through the global context from ContextUtils, but
         * launches with the builder's context. After a launch, the dialog stays open until its
         * timer or another dismissal closes it.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_weixin -> {
                    if (!ContextUtils.isAppInstalled(ContextUtils.getContext(), "com.tencent.mm")) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.please_install))
                        return
                    }
                    AppUtils.launchApp(context, "com.tencent.mm")
                }
                R.id.tv_qq -> {
                    if (!ContextUtils.isAppInstalled(ContextUtils.getContext(), "com.tencent.mobileqq")) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.please_install))
                        return
                    }
                    AppUtils.launchApp(context, "com.tencent.mobileqq")
                }
                R.id.tv_momo -> {
                    if (!ContextUtils.isAppInstalled(ContextUtils.getContext(), "com.immomo.momo")) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.please_install))
                        return
                    }
                    AppUtils.launchApp(context, "com.immomo.momo")
                }
                R.id.tv_tantan -> {
                    if (!ContextUtils.isAppInstalled(ContextUtils.getContext(), "com.p1.mobile.putong")) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.please_install))
                        return
                    }
                    AppUtils.launchApp(context, "com.p1.mobile.putong")
                }
                R.id.tv_soul -> {
                    if (!ContextUtils.isAppInstalled(ContextUtils.getContext(), "cn.soulapp.android")) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.please_install))
                        return
                    }
                    AppUtils.launchApp(context, "cn.soulapp.android")
                }
            }
        }

        /**
         * Catches Throwable so that a cleanup failure inside the dismiss listener is only printed
         * and not thrown.
         */
        private fun dispose() {
            try {
                MainHandler.getHandler().removeCallbacks(runnable)
                lifecycleObserver?.let { (context as? FragmentActivity)?.lifecycle?.removeObserver(it) }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * Setting dialog to null afterwards makes later calls, such as the timer firing after an
         * ON_DESTROY dismiss, do nothing.
         */
        fun dismiss() {
            try {
                dialog?.let {
                    phraseGoChatDialog = null
                    it.dismiss()
                    dialog = null
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        fun show() {
            try {
                dialog?.let {
                    // Dismissing the previous dialog runs its own listener, which removes that
                    // builder's pending timer and observer.
                    phraseGoChatDialog?.let {
                        it.dismiss()
                    }
                    it.show()
                    // Auto-dismiss after 3 seconds
                    MainHandler.getHandler().postDelayed(runnable,3000)
                    // The reference is recorded only after a successful show, so a failed show()
                    // leaves the previous value unchanged.
                    phraseGoChatDialog = dialog
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

    }

}
