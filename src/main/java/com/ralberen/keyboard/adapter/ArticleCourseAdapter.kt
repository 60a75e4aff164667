/*
 * Binds one course item per list row: cover image, name, buyer count, a struck-through original
 * price and a current price drawn in two sizes, then a label that depends on purchase and
 * time-limited state. Tapping a row logs a tracking event and opens either the video screen, which
 * gets the whole bean, or the audio detail screen, which gets only the sessionid. The isVideo flag
 * picks between the two.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCourseVideoMiYuAct
import com.ralberen.keyboard.article.activity.ArticleAudioDetailMiYuAct
import com.ralberen.keyboard.bean.CourseBean
import com.ralberen.keyboard.constants.SessionConstants
import com.cyralin.image.ImageLoader
import com.cyralin.image.visible
import com.cyralin.llibrary.utils.DensityUtils

class ArticleCourseAdapter :
    BaseQuickAdapter<CourseBean.CourseItemBean, ArticleCourseAdapter.ViewHolder>(R.layout.item_article_course) {

    /**
     * Read inside the click listener when the tap happens, so changing it affects the next tap on
     * rows that are already bound.
     */
    var isVideo: Boolean = true

    override fun convert(holder: ViewHolder?, bean: CourseBean.CourseItemBean?) {
        // On a null holder or bean nothing is reset, so a recycled row keeps whatever it last
        // showed.
        if (holder == null || bean == null) {
            return
        }
        ImageLoader.loadImage(mContext, holder.iv_image,bean.image ,DensityUtils.dp2px(10),true,true,false,false)
        holder.tv_name?.text = bean.name
        holder.tv_number?.text = "${bean.hot}人已购买"
        holder.tv_old_price?.text = "￥${bean.goods?.oPrice ?: 0}"
        holder.tv_old_price?.paint?.apply {
            // Assigning replaces all other paint flags rather than adding the strike-through to
            // them.
            flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        // A missing goods or price falls back to 0, giving "￥0".
        val str = "￥${bean.goods?.price ?: 0}"
        val sp: Spannable = SpannableString(str)
        //AbsoluteSizeSpan 设置字体大小（绝对值，单位像素）
        sp.setSpan(AbsoluteSizeSpan(DensityUtils.dp2px(13)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // For a price of 99, str is "￥99": index 0 (the currency sign) gets 13dp and indices 1 to
        // 3 get 17dp.
        sp.setSpan(AbsoluteSizeSpan(DensityUtils.dp2px(17)), 1, sp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.tv_price?.text = sp

        // A time-limited session takes the else branch even when is_shopping is not "1".
        if ("1" != bean.is_shopping && !SessionConstants.FeatureConfig.isTimeLimited(bean.sessionid)) {
            //未购买
            holder.tv_label?.visible(true)
            holder.tv_old_price?.visible(true)
            holder.tv_price?.visible(true)
            holder.tv_label_purchased?.visible(false)

            // Any is_free value other than "3", including null, gets the yellow label.
            if ("3" != bean.is_free) {
                holder.tv_label?.text = "免费试学"
                holder.tv_label?.setBackgroundResource(R.drawable.shape_course_label_yellow)
                holder.tv_label?.setTextColor(mContext.resources.getColor(R.color.color_FFAB00))
                holder.iv_label?.visible(false)
            } else {
                holder.tv_label?.text = "会员免费"
                holder.tv_label?.setBackgroundResource(R.drawable.shape_course_label_green)
                holder.tv_label?.setTextColor(mContext.resources.getColor(R.color.color_00F098))
                holder.iv_label?.visible(true)
            }
        } else {
            //已购买或限时免费
            holder.tv_label?.visible(false)
            holder.tv_old_price?.visible(false)
            holder.tv_price?.visible(false)
            holder.tv_label_purchased?.visible(true)
            if (SessionConstants.FeatureConfig.isTimeLimited(bean.sessionid)) {
                // Marks the bean as bought, so later reads of this item and the bean passed to the
                // video screen see is_shopping "1".
                bean.is_shopping = "1"
            }
            // Time-limited takes precedence over a real purchase when choosing the text.
            holder.tv_label_purchased?.text = if (SessionConstants.FeatureConfig.isTimeLimited(bean.sessionid)) {
                "限时免费"
            } else {
                "已购买"
            }

        }
        holder.root_layout?.setOnClickListener {
            if (isVideo) {
                EventTracker.getInstance().track("80000274","page","","",bean.sessionid,"click")
                // If mContext is not an Activity, the tap is only tracked and nothing opens.
                mContext.let {
                    when (it) {
                        is Activity -> {
                            ArticleCourseVideoMiYuAct.start(it, bean)
                        }
                    }
                }
            } else {
                EventTracker.getInstance().track("80000276","page","","",bean.sessionid,"click")
                mContext.let {
                    when (it) {
                        is Activity -> {
                            ArticleAudioDetailMiYuAct.start(it, bean.sessionid)
                        }
                    }
                }
            }

        }
    }


    /**
     * Each view is looked up once per holder; a missing id yields null, and the safe calls then
     * skip that view.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById(R.id.root_layout)
        var iv_image: ImageView? = itemView.findViewById(R.id.iv_image)
        var iv_label: ImageView? = itemView.findViewById(R.id.iv_label)
        var tv_name: TextView? = itemView.findViewById(R.id.tv_name)
        var tv_number: TextView? = itemView.findViewById(R.id.tv_number)
        var tv_label: TextView? = itemView.findViewById(R.id.tv_label)
        var tv_old_price: TextView? = itemView.findViewById(R.id.tv_old_price)
        var tv_price: TextView? = itemView.findViewById(R.id.tv_price)
        var tv_label_purchased: TextView? = itemView.findViewById(R.id.tv_label_purchased)
    }
}
