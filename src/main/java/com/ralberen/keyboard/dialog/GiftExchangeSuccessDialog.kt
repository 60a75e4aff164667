/*
 * Shows a centered, non-cancelable dialog listing the rewards from a gift exchange. Builder.create
 * must run before show. It inflates the layout and fills the left, center and right reward slots
 * and a numbered tips text from the GiftExchangeBean. It also logs a show event and registers an
 * observer on the host FragmentActivity's lifecycle. Every dismissal, whether from the close view,
 * from dismiss or from the activity being destroyed, fires the dismiss listener, which logs a
 * close event and removes that observer.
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
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.GiftExchangeBean
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.ScreenUtils

/**
 * The private constructor means instances come only from Builder.create.
 */
class GiftExchangeSuccessDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    class Builder(private val context: Context) : View.OnClickListener {
        private var dialog: GiftExchangeSuccessDialog? = null
        private var tvContent: TextView? = null
        private var ivLeft: ImageView? = null
        private var ivCenter: ImageView? = null
        private var ivRight: ImageView? = null
        private var tvLeft: TextView? = null
        private var tvCenter: TextView? = null
        private var tvRight: TextView? = null
        private var giftExchangeBean: GiftExchangeBean? = null
        /**
         * Indexed by count minus one: index 0 holds the word for one and index 11 the word for
         * twelve. It serves for both months and course sets.
         */
        val monthString = arrayOf("一", "两", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二")
        /**
         * Thirty days in seconds (2,592,000), so member_valid is treated as a duration in seconds.
         */
        val monthTime = 30L * 24 * 60 * 60
        private var lifecycleObserver: LifecycleObserver? = null

        /**
         * Logs the close event with is_svip plus one as a string ("1" when the bean is null), then
         * unregisters the lifecycle observer. Any error is printed and swallowed.
         */
        private fun reportClose() {
            try {
                EventTracker.getInstance()
                    .track(
                        "80000292",
                        "page",
                        "",
                        "",
                        ((giftExchangeBean?.is_svip ?: 0) + 1).toString(),
                        "close"
                    )
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }


        fun create(giftExchangeBean: GiftExchangeBean?): Builder {
            this.giftExchangeBean = giftExchangeBean
            dialog = GiftExchangeSuccessDialog(context, R.style.WeslyDialog)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_gift_exchange_success, null)
            // Full screen width is used for both the content view and the window, so the dialog
            // spans the screen horizontally.
            val width = ScreenUtils.getScreenWidth()

            dialog?.setContentView(view, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
            dialog?.window?.setGravity(Gravity.CENTER)
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Back presses and outside taps don't close it. Closing goes through tvClose, dismiss
            // or activity destruction.
            dialog?.setCancelable(false)
            dialog?.setOnDismissListener {
                reportClose()
            }
            tvContent = view.findViewById(R.id.tvContent)
            ivLeft = view.findViewById(R.id.iv_left)
            ivCenter = view.findViewById(R.id.iv_center)
            ivRight = view.findViewById(R.id.iv_right)
            tvLeft = view.findViewById(R.id.tv_left)
            tvCenter = view.findViewById(R.id.tv_center)
            tvRight = view.findViewById(R.id.tv_right)
            view.findViewById<View>(R.id.tvClose).setOnClickListener(this)
            // Closes the dialog when the host is destroyed. It is registered only when the context
            // is a FragmentActivity.
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }
            }
            lifecycleObserver?.let {
                (context as? FragmentActivity)?.lifecycle?.addObserver(it)
            }

            // Numbers the tip lines and goes up by one for each reward block that adds a line.
            var index = 0
            var tips = "奖励说明："
            giftExchangeBean?.apply {
                // Non-svip users see the search-count slot on the left and svip users see the
                // membership slot in the center. The right course slot is made visible whenever
                // the bean is non-null.
                ivLeft?.setVisible(is_svip != 1)
                tvLeft?.setVisible(is_svip != 1)
                ivCenter?.setVisible(is_svip == 1)
                tvCenter?.setVisible(is_svip == 1)

                ivRight?.setVisible(true)
                tvRight?.setVisible(true)

                if (search_num > 0 && is_svip != 1) {
                    index++
                    tips = "奖励说明："
                    tvLeft?.setText(" " + search_num + "次语弹")
                    tips += "\n" + index + ". " + search_num + "次语弹搜索次数已经默认加上，请在搜索框查看。"
                }
                // Example: member_valid = 7,776,000. Subtracting 1,296,000 gives 6,480,000, and
                // dividing by 2,592,000 gives 2, which selects the word for three. The modulo
                // keeps the index within the array.
                if (member_valid > 0 && is_svip == 1) {
                    // Membership duration rounded to the nearest whole month
                    tvCenter?.setText(
                        "${
                            monthString[(MathUtils.max(
                                member_valid - monthTime / 2,
                                0L
                            ) / monthTime % monthString.size).toInt()]
                        }月超级会员"
                    )
                    index++
                    tips += "\n" + index + ". 会员时长已经默认加到您的账号上，请在我的会员里查看会员期限。"
                }
                if (!class_session.isNullOrEmpty()) {
                    // Example: three sessions give index 2, the word for three. A null or empty
                    // list leaves the right text unset.
                    tvRight?.setText("${monthString[MathUtils.max((class_session.size - 1), 0) % monthString.size]}套课程")
                    index++
                    tips += "\n" + index + ". 课程已放入我的-课程订单里，如有问题，请联系客服。"
                }
                tvContent?.text = tips
            }

            // Uses the same event parameters as reportClose but with "show". It is logged even
            // when the bean is null.
            EventTracker.getInstance()
                .track("80000292", "page", "", "", ((giftExchangeBean?.is_svip ?: 0) + 1).toString(), "show");

            LoginHelper.refreshLogin()
            return this
        }

        override fun onClick(v: View?) {
            if (v?.id == R.id.tvClose) {
                dismiss()
            }
        }

        /**
         * Nulling dialog after dismissing makes later calls no-ops, since both the close view and
         * the destroy observer may call this.
         */
        fun dismiss() {
            try {
                if (dialog != null) {
                    dialog?.dismiss()
                    dialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Does nothing before create or after dismiss, because dialog is null then.
         */
        fun show() {
            try {
                if (dialog != null) {
                    dialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
