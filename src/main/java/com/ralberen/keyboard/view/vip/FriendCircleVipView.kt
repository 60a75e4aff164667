/*
 * Shows a friend-circle VIP prompt whose layout is chosen once, at construction, from the video-ad
 * setting, the popup goods data and the user's VIP status. Button taps go through onClick, which
 * records a tracking event and then opens a web page, starts a rewarded video, or shows
 * SuperVipDialog. showAd() launches the video and guards it with the showAd flag. AdShowListener
 * receives the ad callbacks, clears that flag, and shows a success or retry dialog.
 */
package com.ralberen.keyboard.view.vip

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RewardVideoListener
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.bean.PhraseSearchNumberBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.dialog.SuperVipDialog
import com.ralberen.keyboard.dialog.SuperVipReceiveResultDialog
import com.ralberen.keyboard.util.ViewInflater
import com.ralberen.shadow.advert.AdLauncher
import com.cyralin.llibrary.utils.ContextUtils

class FriendCircleVipView(
    context: Context, attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Read once when the view is created; it decides both the layout that init inflates and what
     * the right button does in onClick.
     */
    var showVideoAd = AppConfig.isVideoAdEnabled()
    var searchNumberBean: PhraseSearchNumberBean? = null
    var view: View? = null
    var tagId = ""
    /**
     * Stops a second rewarded video from starting while one is in progress; showAd() sets it, and
     * AdShowListener clears it on an error or a verified close.
     */
    var showAd = false
    /**
     * 显示广告
     */
    fun showAd() {
        try {
            val activity = context
            // Only a BaseActivity host can run the ad, because its showDialog and dismissDialog
            // calls wrap the ad; with any other context this call does nothing.
            if (activity is BaseActivity) {
                // 正在展示广告时直接返回
                if (showAd) {
                    return
                }
                showAd = true
                activity.showDialog()
                EventTracker.getInstance().track("80000356","page","","","1","click")

                // 展示激励视频广告
                AdLauncher.showRewardVideoWithCallback(
                    activity,
                    "rewardvideonormal",
                    "pyqjlsp",
                    AdShowListener(activity,this)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 广告显示回调实现
     */
    private class AdShowListener(
        private val activity: BaseActivity,
        private val view: FriendCircleVipView
    ) : RewardVideoListener {

        override fun onAdShow() {
            EventTracker.getInstance().track("80000356","page","","","1","show")
            // The show event is still tracked, but the activity dialog is left alone once the
            // view's context is no longer valid.
            if(ContextUtils.isInvalid(view.context)){
                return;
            }
            activity.dismissDialog();

        }

        override fun onAdError(msg: String?) {
            // 广告加载失败后，重置标志
            view.showAd = false
            if(ContextUtils.isInvalid(view.context)){
                return;
            }
            activity.dismissDialog()
            SuperVipReceiveResultDialog.Builder(view.context)
                .create(true)
                .setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                .setOnCallListener(object : SuperVipReceiveResultDialog.OnCallListener{
                    override fun onCall() {
                        view.showAd()
                    }

                })
                .show()
        }

        override fun onAdClose(isVerified: Boolean) {
            EventTracker.getInstance().track("80000356","page","","","1","close")
            // An unverified close is handled like a load error: the flag is reset and a retry
            // dialog appears.
            if (!isVerified) {
                onAdError(null)
                return
            }

            // 验证通过后重置showAd标志
            view.showAd = false

            // For a logged-in user, a verified close refreshes the VIP state, posts event code 50,
            // and shows the new expiry time from AppConfig.
            if (LoginHelper.isLogin(view.context)) {
                AppConfig.refreshVipState()
                if(ContextUtils.isInvalid(view.context)){
                    return;
                }
                EventBroadcaster.getInstance().postEvent(50)
                EventTracker.getInstance().track("80000357","page","","","1","show")
                SuperVipReceiveResultDialog.Builder(view.context)
                    .create(false)
                    .setText("领取成功", "获得朋友圈权益有效期至" + AppConfig.getVipExpireTime(), "我知道了")
                    .show();
            } else {
                if(ContextUtils.isInvalid(view.context)){
                    return;
                }
                SuperVipReceiveResultDialog.Builder(view.context)
                    .create(true)
                    .setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                    .setOnCallFailListener(object : SuperVipReceiveResultDialog.OnCallFailListener {
                        // The retry runs, and the dialog closes, only when the login check passes.
                        override fun onCall(builder: SuperVipReceiveResultDialog.Builder?) {
                            if (LoginHelper.checkLogin(view.context)) {
                                view.showAd()
                                builder?.dismiss()
                            }
                        }
                    })
                    .show();
            }
        }
    }



    override fun onClick(v: View?) {
        // bt_ok and the left button open the same web page; the fifth tracking argument ("", "2"
        // or "3") tells the three buttons apart.
        when (v?.id) {
            R.id.bt_ok -> {
                EventTracker.getInstance().track("80000308","page",tagId,"","","click")
                WebBaseMiYuAct.start(context,"JSGJPYQ")
            }
            R.id.tv_open_vip_left -> {
                EventTracker.getInstance().track("80000308","page",tagId,"","2","click")
                WebBaseMiYuAct.start(context,"JSGJPYQ")
            }
            R.id.tv_open_vip_right -> {
                EventTracker.getInstance().track("80000308","page",tagId,"","3","click")
                if(showVideoAd){
                    showAd();
                }else{
                    (context as? Activity)?.let { activity ->
                        SuperVipDialog.show(activity, "PYQMFSY");
                    }
                }

            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    init {
        if(showVideoAd){
            view = ViewInflater.getInflater().inflate(R.layout.dialog_friend_circle_open_super_vip3,this);
            view?.findViewById<TextView>(R.id.tv_open_vip_left)?.setOnClickListener(this)
            view?.findViewById<TextView>(R.id.tv_open_vip_right)?.setOnClickListener(this)
        }else{
            val data = UserManager.getPopupGoods();
            // The second two-button layout needs popup goods data, a friend-circle switch of "1"
            // and a VIP user; in every other case the single-button layout is used.
            if(data != null && data.circle_friends_onoff == "1" && LoginHelper.isVip()){
                view = ViewInflater.getInflater().inflate(R.layout.dialog_friend_circle_open_super_vip2,this);
                view?.findViewById<TextView>(R.id.tv_open_vip_left)?.setOnClickListener(this)
                view?.findViewById<TextView>(R.id.tv_open_vip_right)?.setOnClickListener(this)
            }else{
                view = ViewInflater.getInflater().inflate(R.layout.dialog_friend_circle_open_super_vip,this);
                view?.findViewById<Button>(R.id.bt_ok)?.setOnClickListener(this)

            }
        }
    }
}
