/*
 * Shows a membership prompt with a description, a close button and either one go-VIP button or a
 * left and right pair with a tip. The constructor inflates the layout, sets the fonts, fills the
 * description from HTML markup and picks the button set from the popup goods flag and the new-user
 * check. While the view is attached, a background light image rotates without end. For page type 2
 * it also tracks show, close and click events. Taps either dismiss the view through the update
 * listener or open a page chosen by the button and the page type.
 */
package com.ralberen.keyboard.keyboard.bulletphrase

import android.animation.ObjectAnimator
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.OnUpdatePageListener
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.util.NavigationHelper
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtil
import kotlinx.android.synthetic.main.layout_phrase_bullet_search_no_number_tip.view.*

class PhraseBulletUnLockView : FrameLayout, View.OnClickListener {
    val mContext: Context? = context
    // Keeps the running animator so it can be cancelled on restart or detach; null while nothing
    // spins.
    var rotationAnim: ObjectAnimator? = null
    // 2 turns on event tracking and selects the second set of page keys; any other value takes the
    // else routes.
    val mPageType: Int
    val updatePageListener: OnUpdatePageListener?

    constructor(context: Context?, pageType: Int = 1, listener: OnUpdatePageListener?) : super(context){
        mContext = context
        mPageType = pageType
        this.updatePageListener = listener
        LayoutInflater.from(mContext).inflate(R.layout.layout_phrase_bullet_search_no_number_tip, this)
        // 设置字体
        val tipDescView = tv_search_tip_desc
        if (tipDescView != null) {
            tipDescView.typeface = FontUtils.getTypeface(true)
        }
        val goVipView = tv_search_tip_go_vip
        if (goVipView != null) {
            goVipView.typeface = FontUtils.getTypeface(true)
        }


        // 数据填充
        val desc = "\u5f00\u901a<font color='#F57F2E'>\u201c\u8d85\u7ea7\u4f1a\u5458\u201d</font><br>\u5373\u53ef\u4eab\u53d7\u8bed\u5f39\u53ca\u5176\u4ed6\u6743\u76ca"
        // Html.fromHtml turns the font tag into coloured text and the br tag into a line break.
        tv_search_tip_desc?.text = Html.fromHtml(desc)

        tv_search_tip_close?.setOnClickListener(this)
        tv_search_tip_go_vip?.setOnClickListener(this)

        tv_open_vip_left?.setOnClickListener(this)
        tv_open_vip_right?.setOnClickListener(this)
        val popUpGoodsBean = UserManager.getPopupGoods()
        // Both conditions must hold: keyboard_onoff must equal the string "1", and the user must
        // be new. A null goods bean makes the first test false, so the else branch runs.
        if (popUpGoodsBean?.keyboard_onoff == "1" && UserManager.isNewUser()){
            tv_open_vip_left?.let { ViewUtils.setVisible(it, true) } // 开通按钮展示
            tv_open_vip_right?.let { ViewUtils.setVisible(it, true) }
            tv_open_vip_right_tip?.let { ViewUtils.setVisible(it, true) }
            // Exactly one button set is visible: the pair with its tip here, or the single go-VIP
            // button in the else branch.
            tv_search_tip_go_vip?.let { ViewUtils.setVisible(it, false) }
        }else{
            tv_open_vip_left?.let { ViewUtils.setVisible(it, false) } // 开通按钮隐藏
            tv_open_vip_right?.let { ViewUtils.setVisible(it, false) }
            tv_open_vip_right_tip?.let { ViewUtils.setVisible(it, false) }
            tv_search_tip_go_vip?.let { ViewUtils.setVisible(it, true) }
        }

    }


    fun setTitle(title:String){
        // tv_title is used without a safe call, so the layout must contain it.
        tv_title.text = title
    }

    /**
     * 开始动画
     */
    fun startAnima() {
        // Cancelling first keeps repeated calls from leaving two animators rotating the same
        // image.
        rotationAnim?.cancel()
        rotationAnim = null
        // Goes from 0 to 360 degrees in 2000 ms with linear timing and infinite repeats, so one
        // steady turn every 2 s with no visible jump at the wrap.
        rotationAnim = ObjectAnimator.ofFloat(iv_search_tip_bg_light, "rotation", 0f, 360f)
        if (null != rotationAnim) {
            rotationAnim!!.duration = 2000
            rotationAnim!!.interpolator = LinearInterpolator()
            rotationAnim!!.repeatCount = ObjectAnimator.INFINITE
            rotationAnim!!.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach restarts the spin; onDetachedFromWindow stops it, so the two stay paired.
        startAnima()
        if (mPageType == 2){
            EventTracker.getInstance().track("80000334","page","","","","show")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // An infinite animator never ends by itself, so it has to be cancelled here.
        rotationAnim?.cancel()
        rotationAnim = null
        if (mPageType == 2){
            EventTracker.getInstance().track("80000334","page","","","","close")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_search_tip_close -> {
                // Dismissal is left to the listener; with a null listener, close does nothing.
                updatePageListener?.dismissFourthView()
            }

            // Both ids share one action, since the constructor shows only one of these two
            // buttons.
            R.id.tv_open_vip_left, R.id.tv_search_tip_go_vip -> {
                if (mPageType == 2){
                    EventTracker.getInstance().track("80000334","page","","","","click")
                    WebBaseMiYuAct.start(context, "XZJPYDSSCSYWZZKT")
                }else{
                    WebBaseMiYuAct.start(context, "JPSSXQ")
                }

            }
            // Navigation here uses the context from AppUtil, not the view's own context as the web
            // pages above do.
            R.id.tv_open_vip_right -> {
                if (mPageType == 2){
                    EventTracker.getInstance().track("80000334","page","","","","click")
                    NavigationHelper.navigate(
                        AppUtil.getContext(),
                        "XZJPYDSSCSYWXRZX"
                    )
                }else{
                    NavigationHelper.navigate(AppUtil.getContext(),"MFCSYWMFSY")
                }

            }
        }
    }
}
