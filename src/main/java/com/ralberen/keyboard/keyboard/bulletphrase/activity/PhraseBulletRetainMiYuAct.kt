/*
 * Shows a transparent, ad-free retain dialog that checkStart opens for a result, passing the
 * source page in the "from" extra. onCreate reads that source, wires the close icon and go button
 * to onClick, and tracks a show event. The go button returns RESULTCODE_GO with the source. The
 * close path finishes without setting a result. All three events are tracked under one id.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity

/** 挽留弹窗页面  */
class PhraseBulletRetainMiYuAct : BaseActivity(), View.OnClickListener {
    /**
     * Source page code. It defaults to 1, is echoed back in the go result, and becomes the string
     * tracked with each event.
     */
    private var fromPage = FROM_GUIDE_PAGE_1

    override fun getActivityThemeStyle(): Int {
        return R.style.activity_transparent_style
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun isNeedAds(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrasebullet_retain)
        val intent = intent
        fromPage = FROM_GUIDE_PAGE_1
        if (null != intent) {
            // An intent without the extra keeps the default, so a bare launch is tracked as "1".
            fromPage = intent.getIntExtra("from", fromPage)
        }

        setupClickListeners()

        var fromParam = fromPage.toString()
        EventTracker.getInstance().track("80000244", "page", "", "", fromParam, "show")
    }

    fun setupClickListeners() {
        // With the nullable casts, a layout missing either id leaves that view without a listener
        // instead of throwing.
        val ivClose = findViewById<View?>(R.id.iv_close) as ImageView?
        if (ivClose != null) {
            ivClose.setOnClickListener(this)
        }

        val tvGo = findViewById<View?>(R.id.tv_go) as TextView?
        if (tvGo != null) {
            tvGo.setOnClickListener(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // 屏蔽返回键
            KeyEvent.KEYCODE_BACK -> {
                // The back key is kept away from super.onKeyDown, so the buttons remain the way
                // out of this page.
                false
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                closePage(true)
            }

            R.id.tv_go -> {
                val intent = Intent()
                intent.putExtra("from", fromPage)
                // The result must be set ahead of finishSelf so the caller's onActivityResult
                // receives the code and the source.
                setResult(RESULTCODE_GO, intent)

                EventTracker.getInstance().track(
                    "80000244",
                    "page",
                    "",
                    "",
                    fromPage.toString(),
                    "click"
                )
                finishSelf()
            }
        }
    }

    private fun closePage(isClickCloseButton: Boolean) {
        var fromParam = fromPage.toString()
        // Only a close not made by the button remaps the source: 1, 2 and 3 become "4", "5" and
        // "6". Any other case is logged as is, for example source 2 gives "2".
        if (!isClickCloseButton) {
            when (fromPage) {
                FROM_GUIDE_PAGE_1 -> {
                    fromParam = "4"
                }

                FROM_GUIDE_PAGE_2 -> {
                    fromParam = "5"
                }

                FROM_GUIDE_PAY -> {
                    fromParam = "6"
                }
            }
        }
        EventTracker.getInstance().track("80000244", "page", "", "", fromParam, "close")
        finishSelf()
    }

    interface OnPageListener {
        fun close()
    }

    companion object {
        const val FROM_GUIDE_PAGE_1 = 1
        const val FROM_GUIDE_PAGE_2 = 2
        const val FROM_GUIDE_PAY = 3

        const val RESULTCODE_GO = 20

        /**
         * 启动该页面，fromPage 为来源页面
         *
         * @param activity
         * @param fromPage
         */
        fun checkStart(activity: Activity?, fromPage: Int) {
            val intent = Intent(activity, PhraseBulletRetainMiYuAct::class.java)
            intent.putExtra("from", fromPage)
            try {
                // With a null activity nothing starts. Any launch exception is swallowed, and the
                // caller sees request code 0.
                activity?.startActivityForResult(intent, 0)
            } catch (e: Exception) {
            }
        }
    }
}
