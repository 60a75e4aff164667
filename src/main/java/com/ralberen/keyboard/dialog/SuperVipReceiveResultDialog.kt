/*
 * Builds and drives a centered, non-cancelable result dialog whose title, text and button label
 * are set through chained Builder calls. create() must run first: it makes the dialog, inflates
 * the layout, wires both click targets, starts the view_anim animation and registers the Builder
 * with the EventBroadcaster and, for a FragmentActivity context, with its lifecycle. The text
 * setters do nothing before create() because the views are still null, while the listener setters
 * only store references and work at any time. Every path that closes a shown dialog reaches
 * releaseResources through the dismiss listener, which drops the dialog and unregisters both
 * observers.
 */
package com.ralberen.keyboard.dialog

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils

import java.util.Observable
import java.util.Observer

/**
 * The constructor is private, so instances come only from Builder.create().
 */
class SuperVipReceiveResultDialog private constructor(context: Context, themeResId:Int) : Dialog(context, themeResId) {

    /**
     * Acts as the click handler for the close view and the button, and as a java.util.Observer of
     * broadcast events; it holds the only reference to the dialog it creates.
     */
    class Builder(private val context: Context) : View.OnClickListener,
        Observer {

        /**
         * Null before create() and after releaseResources(), which turns show() and dismiss() into
         * no-ops.
         */
        private var dialog: SuperVipReceiveResultDialog? = null

        private var viewAnim: ImageView? = null
        private var rootLayout: View? = null
        private var tvTitle: TextView? = null
        private var tvText: TextView? = null
        private var tvOk: TextView? = null
        private var lifecycleObserver: LifecycleObserver? = null
        private var onCallListener: OnCallListener? = null

        //点击关闭按钮会触发的事件
        private var onClickCloseListener: View.OnClickListener? = null

        //dialog被关闭的时候触发的事件
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        private var onDestroyCloseListener: OnCallListener? = null

        private var onAppBackgroundListener: OnCallListener? = null
        /**
         * Only read when an event of type 19 arrives; create() sets it and it defaults to false.
         */
        private var isVipAutoClose:Boolean = false
        /**
         * When set, a button tap neither dismisses the dialog nor calls onCallListener; the
         * listener gets this Builder so it can call dismiss() itself.
         */
        private var onCallFailListener: OnCallFailListener? = null

        fun create(isVipAutoClose:Boolean = false): Builder {
            this.isVipAutoClose = isVipAutoClose
            dialog = SuperVipReceiveResultDialog(context,R.style.WeslyDialog)

            rootLayout = LayoutInflater.from(context)
                .inflate(R.layout.dialog_super_vip_receive_result, null)
            // Picks the smaller of 300 dp in pixels and the screen width; for example, if 300 dp
            // comes to 900 px on a 720 px-wide screen, the dialog is 720 px wide.
            val width = MathUtils.min(DensityUtils.dp2px(300), ScreenUtils.getScreenWidth())
            val layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            rootLayout?.let {
                dialog?.setContentView(it, layoutParams)
            }

            dialog?.window?.setGravity(Gravity.CENTER)
            // Sizing the window as well as the content view keeps the window from being wider than
            // the content.
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Back presses and outside taps do not close it; only the close view, the button, a
            // type 19 event or activity destruction do.
            dialog?.setCancelable(false)
            // The caller's dismiss listener runs first, while the Builder is still registered and
            // its views are intact, then resources are released.
            dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface?) {
                    onDismissListener?.onDismiss(dialogInterface)
                    releaseResources()
                }
            })

            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    if (null != onDestroyCloseListener) {
                        onDestroyCloseListener?.onCall()
                    }
                    // For a shown dialog, this runs releaseResources through the dismiss listener.
                    // Releasing afterwards also covers one that was never shown, so a
                    // later show() does nothing and the observers are removed.
                    dismiss()
                    releaseResources()
                }
            }
            // Contexts that are not a FragmentActivity get no destroy handling, so the dialog
            // stays registered until it is dismissed.
            lifecycleObserver?.let {
                (context as? FragmentActivity)?.lifecycle?.addObserver(it)
            }
            tvTitle = rootLayout?.findViewById(com.ralberen.biz.R.id.tv_title)
            tvText = rootLayout?.findViewById(R.id.tv_text)
            tvOk = rootLayout?.findViewById(R.id.tv_ok)
            viewAnim = rootLayout?.findViewById(R.id.view_anim)
            tvOk?.setOnClickListener(this)
            rootLayout?.findViewById<View>(R.id.view_close)?.setOnClickListener(this)

            val animation = AnimationUtils.loadAnimation(context,R.anim.anim_translation_left_right)
            viewAnim?.startAnimation(animation)
            // Balanced only by deleteObserver in releaseResources; until then the broadcaster
            // keeps a reference to this Builder and its views.
            EventBroadcaster.getInstance().addObserver(this)
            return this
        }

        override fun onClick(v: View?) {
            // A null view or any other id matches neither branch and is ignored.
            when (v?.id) {
                R.id.view_close -> {
                    onClickCloseListener?.onClick(v)
                    dismiss()
                }

                R.id.tv_ok -> {
                    if (null != onCallFailListener) {
                        onCallFailListener?.onCall(this)
                    } else {
                        // Dismissing before the callback means the caller's dismiss listener and
                        // the resource release run before onCallListener.
                        dismiss()
                        onCallListener?.onCall()
                    }
                }
            }
        }

        /**
         * 标题
         */
        fun setTitle(title: String?): Builder {
            tvTitle?.text = title
            return this
        }

        /**
         * 描述内容
         */
        fun setContentText(content: String?): Builder {
            tvText?.text = content
            return this
        }

        /**
         * 按钮
         */
        fun setButtonText(button: String?): Builder {
            tvOk?.text = button
            return this
        }

        /**
         * 文案
         */
        fun setText(title: String?, content: String?, button: String?): Builder {
            tvTitle?.text = title
            tvText?.text = content
            tvOk?.text = button
            return this
        }

        /**
         * 关闭事件
         */
        fun setOnCloseListener(onClickCloseListener: View.OnClickListener?): Builder {
            this.onClickCloseListener = onClickCloseListener
            return this
        }

        /**
         * dismiss事件
         */
        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?): Builder {
            this.onDismissListener = onDismissListener
            return this
        }

        /**
         * 点击button事件
         */
        fun setOnCallListener(onCallListener: OnCallListener?): Builder {
            this.onCallListener = onCallListener
            return this
        }

        /**
         * 生命周期-onDestroy事件
         */
        fun setOnDestroyCloseListener(onDestroyCloseListener: OnCallListener?): Builder {
            this.onDestroyCloseListener = onDestroyCloseListener
            return this
        }

        /**
         * app进入后台
         */
        fun setOnAppBackgroundListener(onAppBackgroundListener: OnCallListener?): Builder {
            this.onAppBackgroundListener = onAppBackgroundListener
            return this
        }

        /**
         * 点击button时，代替默认处理的事件回调
         */
        fun setOnCallFailListener(onCallFailListener: OnCallFailListener?): Builder {
            this.onCallFailListener = onCallFailListener
            return this
        }

        /**
         * The dialog is dropped before the unregistering steps, so show() and dismiss() do nothing
         * from here on even if one of those steps throws; any exception is only printed.
         */
        private fun releaseResources() {
            dialog = null
            try {
                viewAnim?.animation?.cancel()
                EventBroadcaster.getInstance().deleteObserver(this)
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Does nothing when create() was never called or resources are already released;
         * exceptions from dismissing are printed and swallowed.
         */
        fun dismiss() {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shows nothing before create() or after release, so a Builder cannot reopen a dialog once
         * it has been dismissed.
         */
        fun show() {
            try{
                dialog?.show()
            }catch (e:Exception)
            {
                e.printStackTrace()
            }
        }

        override fun update(o: Observable?, arg: Any?) {
            // Any other argument, including null, is ignored.
            if (arg !is EventMessage)
                return
            // 事件19：已登录且开启自动关闭时关闭弹窗；事件18：携带false时回调
            if (arg.type == 19) {
                if (LoginHelper.isLogin() && isVipAutoClose) {
                    dismiss()
                }
            } else if (arg.type == 18) {
                // Only a Boolean false triggers the callback; true, null or data of any other type
                // does nothing.
                val payload = arg.data as? Boolean
                if (payload != null && !payload) {
                    if (null != onAppBackgroundListener) {
                        onAppBackgroundListener?.onCall()
                    }
                }
            }
        }

    }

    /**
     * Used for the button, activity-destroy and app-background callbacks, none of which pass
     * arguments.
     */
    interface OnCallListener {
        fun onCall()
    }

    /**
     * Receives the Builder so the handler can decide whether and when to dismiss.
     */
    interface OnCallFailListener {
        fun onCall(builder: Builder?)
    }
}
