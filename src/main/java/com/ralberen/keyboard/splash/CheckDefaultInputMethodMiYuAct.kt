/*
 * Shows a full-screen SelectInputMiYuView for setting this keyboard as the default input method
 * and controls when the screen may be left. onCreate builds and configures the view, onRestart
 * refreshes it and onDestroy releases it, so the view's lifecycle follows the activity's. Back
 * presses and onResume let the screen close only under VIP or first-run-and-agreed conditions.
 * Outgoing startActivity calls either go straight through or are wrapped by
 * LauncherJumpActivityUtil.
 */
package com.ralberen.keyboard.splash

import com.ralberen.keyboard.core.LoginHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.utils.JumpBusinessMiYuAct
import com.ralberen.biz.utils.JumpMiYuAct
import com.ralberen.biz.utils.LauncherJumpActivityUtil
import com.ralberen.keyboard.AppContext
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.splash.view.SelectInputMiYuView
import com.ralberen.keyboard.util.DefaultInputMethodUtil

/**
 * 设置默认输入法
 */
class CheckDefaultInputMethodMiYuAct : BaseActivity() {

    var selectInputView: SelectInputMiYuView? = null
    var isShowClose: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var isFirstSetDefault = false
        // When isDefault() reports true, requestDefault() is called and the view is flagged as a
        // first-time setting before it is attached.
        if (DefaultInputMethodUtil.isDefault()) {
            DefaultInputMethodUtil.requestDefault()
            isFirstSetDefault = true
        }
        selectInputView = SelectInputMiYuView(this)
        selectInputView?.setIsFirstSetDefault(isFirstSetDefault)
        setContentView(
            selectInputView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        selectInputView?.setIsForSetMethod(true)
        initActionbar(true, false)
        // A missing extra defaults to true, so intents not built by start show the close control.
        isShowClose = intent.getBooleanExtra(SHOW_CLOSE, true)
        selectInputView?.setCloseVisibility(isShowClose)
        selectInputView?.hideGuideView()
    }

    override fun onResume() {
        super.onResume()
        // Once the app is on its first run and agreement is given, the screen closes each time it
        // comes to the foreground.
        if (AppContext.isFirstRun() && AppContext.isAgreed()) {
            finishSelf()
        }
    }

    override fun startActivity(intent: Intent) {
        val cn = intent.component
        // Only the two jump activities bypass LauncherJumpActivityUtil, and any exception from
        // starting them is swallowed. Every other intent goes to launch together with a lambda
        // that does the normal start.
        if (cn != null && cn.className != null &&
            (cn.className == JumpBusinessMiYuAct::class.java.name ||
                    cn.className == JumpMiYuAct::class.java.name)) {
            try {
                super.startActivity(intent)
            } catch (e: Exception) {
            }
        } else {
            LauncherJumpActivityUtil.launch(this) { super.startActivity(intent) }
        }
    }

    override fun onRestart() {
        super.onRestart()
        selectInputView?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        selectInputView?.release()
    }

    override fun onBackPressed() {
        // && binds before ||, so back works for VIP users or when first run and agreement both
        // hold. Any other press is ignored.
        if (LoginHelper.isVip() || AppContext.isFirstRun() && AppContext.isAgreed()) {
            super.onBackPressed()
        }
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    companion object {
        const val SHOW_CLOSE = "SHOW_CLOSE"

        fun start(context: Context) {
            // A one-argument call resolves to this overload rather than to the default parameter
            // below, so it hides the close control.
            start(context, false)
        }

        fun start(context: Context, isShowClose: Boolean = true) {
            val starter = Intent(context, CheckDefaultInputMethodMiYuAct::class.java)
            if (context !is Activity) {
                // Android requires NEW_TASK when an activity is started from a non-Activity
                // context.
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            starter.putExtra(SHOW_CLOSE, isShowClose)
            context.startActivity(starter)
        }
    }

}
