/*
 * Builds the purchase panel shown when audio playback ends. setData hides the whole view when
 * there is no bean or series. It hides both buttons when the series is owned, when is_free is "2",
 * or when is_free is "3" and the user is logged in. Otherwise it shows a priced buy button and,
 * only for is_free "3", a member button. Clicks first send a tracking event. The buy button then
 * opens a payment dialog, and the member button opens a web page.
 */
package com.ralberen.keyboard.article.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.dialog.PayCourseDialog
import com.cyralin.image.ViewUtils
import kotlinx.android.synthetic.main.layout_article_audio_end_buy.view.*

class ArticleAudioPlayEndBuyMiYuView constructor(
    val mContext: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(mContext, attrs), View.OnClickListener {

    var courseVideoBean: CourseVideoBean? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_article_audio_end_buy, this)

        // Both buttons share this view as their listener, and onClick tells them apart by id.
        tv_buy_stroke?.setOnClickListener(this)
        tv_vip_buy?.setOnClickListener(this)
    }

    fun setData(bean: CourseVideoBean?) {
        this.courseVideoBean = bean
        if (courseVideoBean == null || courseVideoBean?.serues == null) {
            visibility = View.GONE
        } else {
            if (courseVideoBean?.serues?.is_shopping == "1" ||
                courseVideoBean?.serues?.is_free == "2" ||
                (courseVideoBean?.serues?.is_free == "3" && LoginHelper.isLogin())
            ) {
                tv_buy_stroke?.let { ViewUtils.setVisible(it, false) }
                tv_vip_buy?.let { ViewUtils.setVisible(it, false) }
            } else {
                tv_buy_stroke?.let { ViewUtils.setVisible(it, true) }
                // Selected means a plain paid series (is_free not "3"); onClick reads this state
                // to send event "3" rather than "4".
                tv_buy_stroke?.isSelected = courseVideoBean?.serues?.is_free != "3"
                tv_vip_buy?.let { ViewUtils.setVisible(it, courseVideoBean?.serues?.is_free == "3") }
                // A missing price shows as "0购买".
                tv_buy_stroke?.text = "${courseVideoBean?.serues?.goods?.price ?: "0"}购买"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_buy_stroke -> {
                // 埋点 购买按钮
                val event = if(tv_buy_stroke.isSelected){
                    "3"
                }else{
                    "4"
                }
                // The click is tracked before the login check, so it is recorded even when no
                // dialog follows.
                EventTracker.getInstance()
                    .track("80000282", "page", "", "", event, "click")
                // The dialog opens only when checkLogin returns true and a bean has been set.
                if (LoginHelper.checkLogin(mContext) && courseVideoBean != null) {
                    PayCourseDialog.Builder(mContext)
                        .setBean(courseVideoBean?.serues)
                        .show()
                }
            }
            // This button is visible only when is_free is "3" and the user is not logged in.
            R.id.tv_vip_buy -> {
                // 埋点 会员购买按钮
                EventTracker.getInstance()
                    .track("80000282", "page", "", "", "5", "click")
                WebBaseMiYuAct.start(mContext, "LAYP")
            }
        }
    }

}
