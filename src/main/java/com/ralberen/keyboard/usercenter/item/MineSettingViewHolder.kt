/*
 * Binds the settings row of the mine page. It wires clicks for the account and input setting
 * entries, the user-experience switch, the ad-push switch and their two help icons, and paints
 * both switches from cached flags. refreshData sets the listeners and icons, while onPageShow only
 * refreshes the new marker. The user-experience switch writes the experience and lexicon flags
 * together: it turns on at once but turns off only after a confirm dialog. Each dialog field also
 * serves as a guard, so tapping again while that dialog is showing does nothing.
 */
package com.ralberen.keyboard.usercenter.item

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.biz.utils.AgreementUtils
import com.ralberen.biz.utils.UserStateHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.InputRelatedMiYuAct
import com.ralberen.keyboard.activity.usercenter.UserCenterSettingMiYuAct
import com.ralberen.keyboard.core.AdPushDialog
import com.ralberen.keyboard.core.CollectLogTipsDialog
import com.ralberen.keyboard.core.UserExperienceCloseDialog
import com.ralberen.keyboard.usercenter.MineBaseViewHolder
import com.ralberen.keyboard.core.MineItemBean
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

class MineSettingViewHolder(val mActivity: Activity, itemView: View) : MineBaseViewHolder(itemView), View.OnClickListener {
    private var mAdPushTipsDialog: AdPushDialog? = null
    private var mCollectLogTipsDialog: CollectLogTipsDialog? = null
    private var mImeUserExperienceCloseDialog: UserExperienceCloseDialog? = null

    override fun refreshData(bean: MineItemBean) {
        // The two entry views are asserted present with !!, while the four switch and help icons
        // use ?. so that a layout lacking them skips them silently.
        itemView.findViewById<TextView>(R.id.tv_go_account_setting)!!.setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.tv_go_input_setting)!!.setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.iv_onof_user_experience)?.setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.iv_what_user_experience)?.setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.iv_ad_onoff)?.setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.iv_what_ad_onoff)?.setOnClickListener(this)

        // The switch shows off only when both checks are false. If either the experience or the
        // lexicon agreement is true, it shows on.
        itemView.findViewById<ImageView>(R.id.iv_onof_user_experience)?.setImageResource(if (!AgreementUtils.isUserExperienceAgreed() && !AgreementUtils.isUserLexiconAgreed()) R.drawable.ic_onof_off else R.drawable.ic_onof_on)
        itemView.findViewById<ImageView>(R.id.iv_ad_onoff)?.setImageResource(if (getAdPushOnOff()) R.drawable.ic_onof_on else R.drawable.ic_onof_off)
        initFlag()
    }

    // Shows the "new" marker while either flag is still set
    private fun initFlag() {
        // The marker view is required here (!!), unlike the optional switch views.
        itemView.findViewById<ImageView>(R.id.item_new_flag)!!.visibility =
                if (!UserStateHelper.getInstance().isAgreementUpdated(ContextUtils.getContext()) && !UserStateHelper.getInstance().isProtocolUpdated(ContextUtils.getContext())) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
    }

    /**
     * Only the marker is re-evaluated on page show. The switch icons are refreshed in refreshData.
     */
    override fun onPageShow() {
        initFlag()
    }

    fun getAdPushOnOff(): Boolean {
        // A key that was never written reads as false, so ad push starts off.
        return CacheHelper.getBoolean(ContextUtils.getContext(), "Business_advertising_push", false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_go_account_setting -> {
                EventTracker.getInstance().track("50000504", "entry", "click")
                // The settings screen opens only when checkLogin returns true. Otherwise nothing
                // more happens in this branch.
                if (LoginHelper.checkLogin(mActivity)) {
                    UserCenterSettingMiYuAct.startActivity(mActivity)
                }
            }
            R.id.tv_go_input_setting -> {
                EventTracker.getInstance().track("50000505", "entry", "click")
                toInputRelated(2)
            }
            R.id.iv_onof_user_experience -> {
                // The branch tests only the experience flag, while the icon above tests both. For
                // example, with experience false and lexicon true the icon shows on, yet a tap
                // takes the else branch and writes both flags true with no dialog.
                if (AgreementUtils.isUserExperienceAgreed()) {
                    showCloseDialog()
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_onof_user_experience)!!.setImageResource(R.drawable.ic_onof_on)
                    CacheHelper.putBoolean(ContextUtils.getContext(), "Main_has_agree_user_experience", true)
                    CacheHelper.putBoolean(ContextUtils.getContext(), "Main_has_agree_user_lexicon", true)
                }
            }
            R.id.iv_what_user_experience -> {
                // A second tap while the dialog is visible returns early instead of stacking
                // another dialog.
                if (mCollectLogTipsDialog != null && mCollectLogTipsDialog!!.isShowing) return
                mCollectLogTipsDialog = CollectLogTipsDialog(mActivity, "15")
                mCollectLogTipsDialog?.show()
            }
            R.id.iv_ad_onoff -> {
                // The inverse of the stored value is written and then read back to pick the icon,
                // so the icon always matches the cache. For example, stored false becomes true and
                // shows the on icon.
                CacheHelper.putBoolean(ContextUtils.getContext(), "Business_advertising_push", !getAdPushOnOff())
                itemView.findViewById<ImageView>(R.id.iv_ad_onoff)?.setImageResource(if (!getAdPushOnOff()) R.drawable.ic_onof_off else R.drawable.ic_onof_on)
            }
            R.id.iv_what_ad_onoff -> {
                if (mAdPushTipsDialog != null && mAdPushTipsDialog!!.isShowing) return
                mAdPushTipsDialog = AdPushDialog(mActivity, "18")
                mAdPushTipsDialog?.show()
            }
        }
    }


    private fun showCloseDialog() {
        if (mImeUserExperienceCloseDialog != null && mImeUserExperienceCloseDialog!!.isShowing) return
        mImeUserExperienceCloseDialog = UserExperienceCloseDialog(mActivity, "17")
        // The icon and both flags change only on confirm. Dismissing the dialog leaves the switch
        // on.
        mImeUserExperienceCloseDialog?.setOnConfirmListener {
            itemView.findViewById<ImageView>(R.id.iv_onof_user_experience)!!.setImageResource(R.drawable.ic_onof_off)
            CacheHelper.putBoolean(ContextUtils.getContext(), "Main_has_agree_user_experience", false)
            CacheHelper.putBoolean(ContextUtils.getContext(), "Main_has_agree_user_lexicon", false)
        }
        mImeUserExperienceCloseDialog?.show()
    }

    /**
     * The index is passed to InputRelatedMiYuAct as "intent_extra_index". The input-setting entry
     * passes 2.
     */
    private fun toInputRelated(index: Int) {
        val intent = Intent(mActivity, InputRelatedMiYuAct::class.java)
        intent.putExtra("intent_extra_index", index)
        mActivity.startActivity(intent)
    }
}
