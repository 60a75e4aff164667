/*
 * Binds one course item to a recycled row, showing its cover, name, buyer count and prices, with
 * the current price's currency sign drawn smaller than the digits. The row then shows either a
 * purchased or free label, or the strikethrough original price, the current price and a trial or
 * members tag. A click logs an event and opens the video or audio screen, chosen by isVideo at the
 * moment of the click.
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
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 文章课程item适配器
 */
class ArticleCourseItemAdapter : BaseQuickAdapter<CourseBean.CourseItemBean?, ArticleCourseItemAdapter.ViewHolder>(R.layout.item_article_course_item) {

    /**
     * Read inside the click listener rather than at bind time, so changing it also changes where
     * rows that are already bound navigate; true opens the video screen.
     */
    var isVideo = true

    override fun convert(holder: ViewHolder?, bean: CourseBean.CourseItemBean?) {
        // A null holder or bean leaves the recycled row showing whatever it was last bound to.
        if (holder == null || bean == null) {
            return
        }

        // 封面
        ImageLoader.loadImage(mContext, holder.iv_image, bean.image, DensityUtils.dp2px(10), true, true, false, false)
        // 标题
        holder.tv_name?.text = bean.name
        // 购买人数
        holder.tv_number?.text = "${bean.hot}人已购买"
        // 原价
        holder.tv_old_price?.text = "￥${bean.goods?.oPrice ?: 0}"
        // 添加中划线
        holder.tv_old_price?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // 现价，部分文字大点
        val price = "￥${bean.goods?.price ?: 0}"
        // For example, a price of 99 gives "￥99": the first span covers index 0 to 1, which is "￥"
        // at 13dp, and the second covers index 1 to 3, which is "99" at 17dp.
        val spannableString = SpannableString(price)
        val foregroundColorSpan1 = AbsoluteSizeSpan(DensityUtils.dp2px(13))
        val foregroundColorSpan2 = AbsoluteSizeSpan(DensityUtils.dp2px(17))
        spannableString.setSpan(foregroundColorSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(foregroundColorSpan2, 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.tv_price?.text = spannableString
        // The label setup runs on every bind, and each branch resets the visibility of all four
        // price and label views, because a recycled row may still carry the state of the other
        // branch.
        if ("1" == bean.is_shopping || SessionConstants.FeatureConfig.isFreeSession(bean.sessionid)) {
            if (SessionConstants.FeatureConfig.isFreeSession(bean.sessionid)) {
                // This writes to the bean itself, so later binds of the same bean pass the "1"
                // check even if the session stops counting as free; the label then reads "已购买".
                bean.is_shopping = "1"
            }
            // 已购买或限时免费的会程
            ViewUtils.setVisible(holder.tv_label, false)
            ViewUtils.setVisible(holder.tv_old_price, false)
            ViewUtils.setVisible(holder.tv_price, false)
            ViewUtils.setVisible(holder.tv_label_purchased, true)
            // 限时免费的会程显示限时免费，否则显示已购买
            holder.tv_label_purchased?.text = if (SessionConstants.FeatureConfig.isFreeSession(bean.sessionid)) "限时免费" else "已购买"
        } else {
            // 显示未购买
            ViewUtils.setVisible(holder.tv_label, true)
            ViewUtils.setVisible(holder.tv_old_price, true)
            ViewUtils.setVisible(holder.tv_price, true)
            ViewUtils.setVisible(holder.tv_label_purchased, false)
            // is_free为3时显示会员免费，不是3都是免费试学
            if ("3" == bean.is_free) {
                // 是3，显示会员免费
                holder.tv_label?.text = "会员免费"
                holder.tv_label?.setBackgroundResource(R.drawable.shape_course_label_green)
                // getColor(int) reads the color from the adapter's context resources without a
                // theme.
                holder.tv_label?.setTextColor(mContext.resources.getColor(R.color.color_00F098))
                ViewUtils.setVisible(holder.iv_label, true)
            } else {
                // 不是3，显示免费试学
                holder.tv_label?.text = "免费试学"
                holder.tv_label?.setBackgroundResource(R.drawable.shape_course_label_yellow)
                holder.tv_label?.setTextColor(mContext.resources.getColor(R.color.color_FFAB00))
                ViewUtils.setVisible(holder.iv_label, false)
            }
        }
        // 点击跳转
        holder.root_layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isVideo) {
                    EventTracker.getInstance().track("80000274", "page", "", "", bean.sessionid, "click")
                    (mContext as? Activity)?.let {
                        ArticleCourseVideoMiYuAct.start(it, bean)
                    }
                } else {
                    EventTracker.getInstance().track("80000276", "page", "", "", bean.sessionid, "click")
                    (mContext as? Activity)?.let {
                        // The audio screen receives only the session id, while the video screen
                        // receives the whole bean.
                        ArticleAudioDetailMiYuAct.start(it, bean.sessionid)
                    }
                }
            }
        })
    }

    /**
     * Each view is looked up once when the holder is created; the fields are nullable, and every
     * use goes through ?., so an id missing from the layout is skipped without error.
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
