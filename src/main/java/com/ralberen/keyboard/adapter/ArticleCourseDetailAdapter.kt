package com.ralberen.keyboard.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.constants.AppConfig
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class ArticleCourseDetailAdapter : BaseQuickAdapter<CourseVideoBean.ListBean, ArticleCourseDetailAdapter.ViewHolder> {
    var isSuspend = true


    /**
     * -1 means no item is selected.
     */
    var currentPosition: Int = -1
    var courseVideoBean: CourseVideoBean? = null
    var freeList: List<String>? = null

    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder?, item: CourseVideoBean.ListBean?) {
        if (holder != null && item != null) {
            // Index within the data list, with header rows excluded. currentPosition uses the same
            // numbering.
            val position = holder.adapterPosition - headerLayoutCount
            var isFree = false
            if (item.id != null) {
                isFree = freeList?.contains(item.id) == true
            }
            if (isFree) {
                // 本地是否包含 是 --> 免费
            } else {
                // Reached only when the id is not in freeList. is_free "3" counts only if the
                // LoginHelper check also returns true.
                isFree = courseVideoBean?.serues?.is_shopping== "1" || courseVideoBean?.serues?.is_free == "2" || (courseVideoBean?.serues?.is_free == "3" && LoginHelper.isLogin())
            }
            // Pads to two digits: index 0 shows "01", index 9 shows "10".
            holder.tvNumber?.text = "${if (position + 1 < 10) "0" else ""}${position + 1}"
            // time_interval is in seconds: 125 shows "2分5秒".
            holder.tvTime?.text = "${item.time_interval / 60}分${item.time_interval % 60}秒"
            holder.tvLabel?.text = if (item.type == "1") "音频" else "视频"

            // The first item is marked as a free trial when the course is not unlocked
            if (isFree || holder.adapterPosition - headerLayoutCount != 0) {
                holder.tvName?.text = item.title
            } else {
                val drawable: Drawable = mContext.resources.getDrawable(R.drawable.ic_course_label_free)
                // Without bounds the ImageSpan drawable would draw at zero size.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                val span = ImageSpan(drawable)
                val spannableString = SpannableStringBuilder("${item.title} 免费试学")
                // The image replaces the four characters after the space, "免费试学". For a
                // three-character title the span covers indices 4 to 8, so only the badge shows
                // after the title.
                spannableString.setSpan(span, item.title!!.length + 1, item.title!!.length + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                holder.tvName?.text = spannableString
            }
            holder.tvName?.setTextColor(mContext.resources.getColor(if (currentPosition == position) R.color.color_common_btn else R.color.color_333333))
            holder.tvNumber?.setTextColor(mContext.resources.getColor(if (currentPosition == position) R.color.color_common_btn else R.color.color_333333))

            // A suspended current item gets the static play icon. Otherwise the current item plays
            // the animation.
            if (isSuspend && currentPosition == position) {
                holder.ivPlay?.setImageResource(R.drawable.ic_article_course_play)
            } else {
                if (currentPosition == position) {
                    val parser = SVGAParser.shareParser()
                    parser.decodeFromAssets("svga_play.svga", object : SVGAParser.ParseCompletion {
                        // On failure the icon is left unchanged.
                        override fun onError() {
                        }

                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            if (holder.ivPlay != null) {
                                holder.ivPlay?.setVideoItem(videoItem)
                                holder.ivPlay?.stepToFrame(0, true)
                            }
                        }
                    })
                } else {
                    // The first item and free items always show the play icon.
                    if (!isFree && holder.adapterPosition - headerLayoutCount != 0) {
                        holder.ivPlay?.setImageResource(if (AppConfig.FeatureFlags.MODE_RECOGNITION()) R.drawable.ic_article_course_video else R.drawable.ic_article_course_lock)
                    } else {
                        holder.ivPlay?.setImageResource(R.drawable.ic_article_course_play)
                    }
                }
            }
        }
    }

    constructor() : super(R.layout.item_article_detail_list)

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivPlay: SVGAImageView? = itemView.findViewById(R.id.iv_play)
        var tvNumber: TextView? = itemView.findViewById(R.id.tv_number)
        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
        var tvLabel: TextView? = itemView.findViewById(R.id.tv_label)
        var tvTime: TextView? = itemView.findViewById(R.id.tv_time)
    }
}
