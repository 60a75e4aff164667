/*
 * Shows the header of an audio course detail page from a CourseVideoBean: cover image, name,
 * current and struck-through old price, episode count and buyer count. The view inflates its
 * layout into itself on construction, and setData must then be called to fill it. After the
 * default price display is set, the series flags may hide the price views and show one label
 * instead: "已购买", "限时免费" or "超级会员免费".
 */
package com.ralberen.keyboard.article.widget

import android.content.Context
import android.graphics.Paint
import android.support.constraint.ConstraintLayout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.constants.SessionConstants
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils
import kotlinx.android.synthetic.main.layout_article_audio_detail_header_pre.view.*

class ArticleAudioDetailHeaderPreMiYuView constructor(
    val mContext: Context?,
    attrs: AttributeSet? = null
) : ConstraintLayout(mContext, attrs), View.OnClickListener {

    var courseVideoBean: CourseVideoBean? = null
    var sessionid: String? = null
    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_article_audio_detail_header_pre, this)
    }

    fun setData(bean: CourseVideoBean?) {
        this.courseVideoBean = bean

        ImageLoader.load(mContext, iv_image_pre, bean?.serues?.image, DensityUtils.dp2px(10))
        tv_name_pre?.text = bean?.serues?.name

        // These views are made visible first because the branches below may have hidden them in an
        // earlier setData call on this same view.
        tv_old_price_pre?.let { ViewUtils.setVisible(it, true) }
        tv_people_num_pre?.let { ViewUtils.setVisible(it, true) }
        tv_old_price_pre?.text = "¥${bean?.serues?.goods?.oPrice}"
        // A null list gives "0集".
        tv_course_num_pre?.text = "${bean?.list?.size ?: 0}集"
        tv_people_num_pre?.text = "${bean?.serues?.hot}人已购"
        // Assigning flags replaces every existing paint flag with strike-through alone, rather
        // than adding strike-through to them.
        tv_old_price_pre?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG

        val price = "¥${bean?.serues?.goods?.price}"
        val spannableString = SpannableString(price)
        val absoluteSizeSpan = AbsoluteSizeSpan(DensityUtils.dp2px(13))
        // The span covers only index 0, the "¥" sign; for "¥9.9" only "¥" is drawn at 13dp, and
        // the digits keep the layout's text size.
        spannableString.setSpan(absoluteSizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_price_pre?.text = spannableString

        // 已购买
        if (bean?.serues?.is_shopping == "1"){
            // The series is owned, so the price and buyer count give way to a status label.
            tv_old_price_pre?.let { ViewUtils.setVisible(it, false) }
            tv_people_num_pre?.let { ViewUtils.setVisible(it, false) }
            // INVISIBLE keeps the price's space in the layout, whereas GONE would remove it.
            tv_price_pre?.visibility = View.INVISIBLE
            tv_buyed?.let { ViewUtils.setVisible(it, true) }
            // An owned series whose sessionid counts as limited free is labelled as a free
            // promotion instead of as bought.
            tv_buyed?.text = if (SessionConstants.isLimitedFree(bean?.serues?.sessionid)) {
                "限时免费"
            } else {
                "已购买"
            }
        } else if (bean?.serues?.is_free == "3" && LoginHelper.isLogin()) {
            // is_free "3" with a logged-in user is labelled as free for super members; when logged
            // out, the normal price stays.
            tv_old_price_pre?.let { ViewUtils.setVisible(it, false) }
            tv_people_num_pre?.let { ViewUtils.setVisible(it, false) }
            tv_price_pre?.visibility = View.INVISIBLE
            tv_buyed?.let { ViewUtils.setVisible(it, true) }
            tv_buyed?.text = "超级会员免费"
        }
    }

    override fun onClick(v: View?) {

    }

}
