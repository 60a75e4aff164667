/*
 * Builds a centred, non-cancelable result dialog with a retry button and a close button, driven
 * entirely through the nested Builder. create() must run first: it inflates the layout, wires the
 * clicks, and registers the Builder with the host FragmentActivity's lifecycle and with the
 * EventBroadcaster. The text setters and show() act only on the views and dialog that create()
 * made. Button clicks, lifecycle destruction and broadcast events all lead to dismiss(). The
 * dismiss callback then runs dispose(), which drops the dialog and unregisters both observers, so
 * one Builder shows its dialog at most once.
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
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import java.util.Observable
import java.util.Observer

/**
 * 会员免广告激励视频结果弹窗
 * 用户切换后台时回调监听
 * 用户登录后可自动关闭
 */
class SuperVipReceiveResultV2Dialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * A callback with no arguments, reused here for retry, host destruction and background
     * notifications.
     */
    interface OnCallListener {
        fun onCall()
    }

    /**
     * Receives the Builder itself, so the handler can change the texts or dismiss the dialog,
     * which stays open in this path.
     */
    interface OnCallFailListener {
        fun onCall(builder: Builder?)
    }


    /**
     * Listeners may be set before or after create(), since they are read only when events fire,
     * but the text setters do nothing until create() has found the views.
     */
    class Builder(private val context: Context) : View.OnClickListener, Observer {

        /**
         * Null before create() and after dispose(), so show() and dismiss() then do nothing.
         */
        private var dialog: SuperVipReceiveResultV2Dialog? = null
        private var rootLayout: View? = null
        private var tvTitle: TextView? = null
        private var tvText: TextView? = null
        private var tvOk: TextView? = null
        private var viewAnim: ImageView? = null

        private var onDismissListener: DialogInterface.OnDismissListener? = null  //dialog消失监听
        private var onClickCloseListener: View.OnClickListener? = null  //关闭监听
        private var onCallListener: OnCallListener? = null   //重播监听
        private var onDestroyCloseListener: OnCallListener? = null
        private var onAppBackgroundListener: OnCallListener? = null
        private var onCallFailListener: OnCallFailListener? = null //重播监听
        /**
         * Read only when a type 19 broadcast arrives in update().
         */
        private var isVipAutoClose: Boolean = false //vip用户登录,自动关闭会员获取结果弹窗
        private var viewLifecycleObserver: LifecycleObserver? = null

        fun create(isVipAutoClose: Boolean = false): Builder {
            this.isVipAutoClose = isVipAutoClose
            dialog = SuperVipReceiveResultV2Dialog(context, R.style.WeslyDialog)
            //初始化view
            rootLayout = LayoutInflater.from(context).inflate(R.layout.dialog_super_vip_receive_result_v2, null)
            //宽度取300dp与屏幕宽度中的较小值
            val width = MathUtils.min(DensityUtils.dp2px(300), ScreenUtils.getScreenWidth())
            // For example, if 300 dp converts to 900 px and the screen is 720 px wide, the content
            // and window are 720 px wide.
            val layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            rootLayout?.let { dialog?.setContentView(it, layoutParams) }
            tvTitle = rootLayout?.findViewById(com.ralberen.biz.R.id.tv_title)
            tvText = rootLayout?.findViewById(R.id.tv_text)
            tvOk = rootLayout?.findViewById(R.id.tv_ok)

            rootLayout?.findViewById<View>(R.id.reward_again)?.setOnClickListener(this)
            rootLayout?.findViewById<View>(R.id.rl_close)?.setOnClickListener(this)

            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_translation_left_right)
            viewAnim = rootLayout?.findViewById(R.id.view_anim)
            viewAnim?.startAnimation(animation)

            dialog?.let { dialog ->
                dialog.window?.setGravity(Gravity.CENTER)
                // The width is set on the window as well, because the content view's layout params
                // alone do not size the dialog window.
                dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The back key and outside taps cannot close it; only the buttons, a type 19
                // broadcast or the host's destruction do.
                dialog.setCancelable(false)
                //设置弹窗消失监听
                dialog.setOnDismissListener {
                    // The caller's listener runs before dispose(), so after any dismissal the
                    // Builder is detached and later show() calls return early.
                    onDismissListener?.onDismiss(it)
                    dispose()
                }
            }
            //Builder绑定Activity生命周期
            viewLifecycleObserver = object : LifecycleObserver {
                //在Destroy的时候关闭弹窗
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    // The listener is told before closing. dispose() is also called directly
                    // because dismissing a dialog that is not showing fires no dismiss callback,
                    // so the observers would otherwise stay registered.
                    onDestroyCloseListener?.onCall()
                    dismiss()
                    dispose()
                }
            }
            viewLifecycleObserver?.let {
                // Only a FragmentActivity context gets lifecycle binding; with other contexts
                // nothing closes the dialog when the host is destroyed.
                if (context is FragmentActivity) {
                    context.lifecycle?.addObserver(it)
                }
            }

            // update() receives broadcast events from here until dispose() removes this Builder.
            EventBroadcaster.getInstance().addObserver(this)

            return this
        }


        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.reward_again -> {
                    // 重播
                    if (onCallFailListener != null) {
                        onCallFailListener?.onCall(this)
                    } else {
                        onCallListener?.onCall()
                        dismiss()
                    }
                }
                R.id.rl_close -> {
                    // The close listener runs first, then the dialog is closed.
                    onClickCloseListener?.onClick(view)
                    dismiss()
                }
            }
        }

        /** 标题 */
        fun setTitle(title: String?): Builder {
            tvTitle?.text = title
            return this
        }

        /** 内容 */
        fun setContentText(text: String?): Builder {
            tvText?.text = text
            return this
        }

        /** 按钮 */
        fun setButtonText(text: String?): Builder {
            tvOk?.text = text
            return this
        }

        /** 文本全改*/
        fun setText(title: String?, text: String?, buttonText: String?): Builder {
            tvTitle?.text = title
            tvText?.text = text
            tvOk?.text = buttonText
            return this
        }

        /** 关闭按钮点击监听 */
        fun setOnCloseListener(listener: View.OnClickListener?): Builder {
            this.onClickCloseListener = listener
            return this
        }

        /** 弹窗消失监听 */
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            this.onDismissListener = listener
            return this
        }

        /** 重播监听 */
        fun setOnCallListener(listener: OnCallListener?): Builder {
            this.onCallListener = listener
            return this
        }


        /** 退出*/
        fun setOnDestroyCloseListener(listener: OnCallListener?): Builder {
            this.onDestroyCloseListener = listener
            return this
        }

        /** 切换后台*/
        fun setOnAppBackgroundListener(listener: OnCallListener?): Builder {
            this.onAppBackgroundListener = listener
            return this
        }

        fun setOnCallFailListener(listener: OnCallFailListener?): Builder {
            this.onCallFailListener = listener
            return this
        }

        /**
         * Can run twice, from the dismiss callback and from onDestroy; any exception is printed
         * and swallowed so the remaining cleanup attempt does not crash the caller.
         */
        private fun dispose() {
            try {
                dialog = null
                // Stops the looping translation animation started in create().
                viewAnim?.animation?.cancel()
                EventBroadcaster.getInstance().deleteObserver(this)
                viewLifecycleObserver?.let {
                    if (context is FragmentActivity) {
                        context.lifecycle?.removeObserver(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /** 隐藏 */
        fun dismiss() {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /** 显示 */
        fun show() {
            try {
                // Returns silently before create() or after dispose().
                val dialog = dialog ?: return
                dialog.show()
                // The show event is tracked only after the dialog is actually displayed, not when
                // show() returns early.
                EventTracker.getInstance().track("80000414", "page", "", "", "", "show")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        override fun update(o: Observable?, arg: Any?) {
            // Anything other than an EventMessage, including null, is ignored.
            if (arg !is EventMessage) {
                return
            }
            val message = arg

            if (message.type == 19) {
                //处理登录事件
                if (LoginHelper.isLogin() && isVipAutoClose) {
                    dismiss()
                }

            } else if (message.type == 18) {
                //切换到后台
                (message.data as? Boolean)?.let { isForeground ->
                    if (!isForeground) {
                        onAppBackgroundListener?.onCall()
                    }
                }
            }
        }

    }
}
