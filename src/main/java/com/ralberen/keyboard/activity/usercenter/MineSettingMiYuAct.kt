/*
 * Builds the settings screen, routes taps on its rows and switches, and stores the two switch
 * states as cached booleans. onCreate shows the subscription row and its divider only when logged
 * in, draws each switch from cached values, and shows a flag when the agreement or protocol has
 * been updated. The user-experience switch turns on at once but turns off only through a confirm
 * dialog, and either way it writes two keys together. Each dialog field keeps the last dialog
 * shown, so a repeat tap while it is still open does nothing.
 */
package com.ralberen.keyboard.activity.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.AdPushDialog
import com.ralberen.keyboard.core.CollectLogTipsDialog
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.UserExperienceCloseDialog
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.utils.AgreementUtils
import com.ralberen.biz.utils.UserStateHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.InputRelatedMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.cyralin.llibrary.utils.UIUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

class MineSettingMiYuAct : BaseActivity(), View.OnClickListener {

    /**
     * Kept between taps so that onClick and showCloseDialog can check isShowing and avoid opening
     * a second copy of the same dialog.
     */
    private var userExperienceCloseDialog: UserExperienceCloseDialog? = null
    private var logTipsDialog: CollectLogTipsDialog? = null
    private var adPushDialog: AdPushDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adapter_mine_setting)
        initActionbar("设置", false, true, 0, null)
        findViewById<TextView>(R.id.tv_go_account_setting).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_input_setting).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_dingyue).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_onof_user_experience)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_what_user_experience)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_ad_onoff)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_what_ad_onoff)?.setOnClickListener(this)
        // The subscription row and the divider v_2 share the same login test, so they always
        // appear or hide together.
        findViewById<TextView>(R.id.tv_go_dingyue).visibility = if (LoginHelper.isLogin()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.v_2).visibility = if (!LoginHelper.isLogin()) View.GONE else View.VISIBLE

        // The switch shows on if either the experience or the lexicon agreement holds, even though
        // tapping it checks only the experience agreement.
        findViewById<ImageView>(R.id.iv_onof_user_experience)?.setImageResource(if (AgreementUtils.isUserExperienceAgreed() || AgreementUtils.isUserLexiconAgreed()) R.drawable.ic_onof_on else R.drawable.ic_onof_off)
        findViewById<ImageView>(R.id.iv_ad_onoff)?.setImageResource(if (isAdPushEnabled()) R.drawable.ic_onof_on else R.drawable.ic_onof_off)
        mActionBarBackText?.visibility = View.INVISIBLE
        updateNewFlag()
    }

    /**
     * Shows item_new_flag when either the agreement update check or the protocol update check
     * returns true, and hides it otherwise.
     */
    private fun updateNewFlag() {
        val itemNewFlag = findViewById<ImageView>(R.id.item_new_flag)
        val context = UIUtils.context()
        itemNewFlag.visibility = if (UserStateHelper.getInstance().isAgreementUpdated(context) || UserStateHelper.getInstance()
                .isProtocolUpdated(context)
        ) View.VISIBLE else View.GONE
    }

    fun isAdPushEnabled(): Boolean {
        // The default is false, so a key that was never written reads as off and the switch starts
        // in the off image.
        return CacheHelper.getBoolean(UIUtils.context(), "Business_advertising_push", false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_go_account_setting -> {
                EventTracker.getInstance().track("50000504", "entry", "click")
                if (LoginHelper.checkLogin(this))
                    UserCenterSettingMiYuAct.startActivity(this)
            }

            R.id.tv_go_input_setting -> {
                EventTracker.getInstance().track("50000505", "entry", "click")
                toInputRelated(2)
            }
            R.id.tv_go_dingyue -> {
                // The login screen opens only when the user is neither logged in nor VIP; if
                // either holds, the unsubscribe screen opens instead.
                if (!LoginHelper.isLogin(this) && !LoginHelper.isVip(this))
                    LoginHelper.startLogin(this, "", 0)
                else
                    startActivity(Intent(this, UnsubscribeMiYuAct::class.java))
            }

            R.id.iv_onof_user_experience -> {
                val imgRes = R.drawable.ic_onof_on
                // Turning the setting off needs confirmation through showCloseDialog. Turning it
                // on skips any dialog and sets both the experience key and the lexicon key to
                // true.
                if (AgreementUtils.isUserExperienceAgreed()) {
                    showCloseDialog()
                } else {
                    findViewById<ImageView>(R.id.iv_onof_user_experience).setImageResource(imgRes)
                    CacheHelper.putBoolean(UIUtils.context(), "Main_has_agree_user_experience", true)
                    CacheHelper.putBoolean(UIUtils.context(), "Main_has_agree_user_lexicon", true)
                }
            }

            R.id.iv_what_user_experience -> {
                if (logTipsDialog != null && logTipsDialog!!.isShowing) {
                    return
                }
                logTipsDialog = CollectLogTipsDialog(this, "15")
                logTipsDialog?.show()
            }

            R.id.iv_ad_onoff -> {
                val imgRes = R.drawable.ic_onof_on
                // Flips the stored value, and the next line reads it back to pick the image. For
                // example, a stored false is written as true, is read back as true, and the switch
                // shows the on image.
                CacheHelper.putBoolean(
                    UIUtils.context(),
                    "Business_advertising_push",
                    !isAdPushEnabled()
                )
                findViewById<ImageView>(R.id.iv_ad_onoff)?.setImageResource(if (isAdPushEnabled()) imgRes else R.drawable.ic_onof_off)
            }

            R.id.iv_what_ad_onoff -> {
                if (adPushDialog != null && adPushDialog!!.isShowing) {
                    return
                }
                adPushDialog = AdPushDialog(this, "18")
                adPushDialog?.show()
            }
        }
    }

    private fun showCloseDialog() {
        if (userExperienceCloseDialog != null && userExperienceCloseDialog!!.isShowing) {
            return
        }
        userExperienceCloseDialog = UserExperienceCloseDialog(this, "17")
        // Only the confirm action clears both keys and sets the off image. Dismissing the dialog
        // any other way leaves the setting on.
        userExperienceCloseDialog?.setOnConfirmListener {
            findViewById<ImageView>(R.id.iv_onof_user_experience)
                .setImageResource(R.drawable.ic_onof_off)
            CacheHelper.putBoolean(UIUtils.context(), "Main_has_agree_user_experience", false)
            CacheHelper.putBoolean(UIUtils.context(), "Main_has_agree_user_lexicon", false)
        }
        userExperienceCloseDialog?.show()
    }

    private fun toInputRelated(index: Int) {
        val intent = Intent(this, InputRelatedMiYuAct::class.java)
        // The index passed here is 2, which the input-setting row sends under the
        // "intent_extra_index" key.
        intent.putExtra("intent_extra_index", index)
        startActivity(intent)
    }
}
