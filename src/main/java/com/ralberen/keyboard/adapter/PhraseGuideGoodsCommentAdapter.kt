/*
 * Binds a two-type comment list: a header row and comment rows, chosen by each item's itemType.
 * Comment rows get an avatar from ImageLoader, nickname, comment text and two background
 * resources. The header row is only measured: once laid out, its height minus the decorative
 * shape's height is stored in headHeight for other code to read.
 */
package com.ralberen.keyboard.adapter

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseComment
import com.cyralin.image.ImageLoader

class PhraseGuideGoodsCommentAdapter(data: MutableList<PhraseComment>) : BaseMultiItemQuickAdapter<PhraseComment, PhraseGuideGoodsCommentAdapter.ViewHolder>(data) {


    // Header height without the decorative shape view, measured once after the first layout
    var headHeight = 0
        private set

    companion object {
        /**
         * Each PhraseComment's itemType is matched against these values to pick the layout
         * registered in init.
         */
        const val ITEM_TYPE_HEAD = -1;
        const val ITEM_TYPE_CONTENT = 1;
    }

    init {
        addItemType(ITEM_TYPE_HEAD, R.layout.item_phrase_guide_goods_comment_head);
        addItemType(ITEM_TYPE_CONTENT, R.layout.item_phrase_guide_goods_comment_content);
    }


    override fun convert(holder: ViewHolder?, comment: PhraseComment) {
        if (comment.itemType == ITEM_TYPE_CONTENT) {
            holder?.let {
                it.ivIcon?.let { imageView ->
                    ImageLoader.loadImage(mContext, imageView, comment.icon)
                }
                it.tvNickName?.text = comment.nickName
                it.tvComment?.text = comment.comment
                // A zero resource clears the background, so a recycled view never keeps the
                // previous item's.
                it.funLeft?.setBackgroundResource(comment.funRes)
                it.funRight?.setBackgroundResource(comment.fun2Res)
            }
        } else if (comment.itemType == ITEM_TYPE_HEAD) {
            // Once a positive height is recorded, header binds do nothing; until then, every
            // header bind adds another listener.
            if (headHeight <= 0) {
                holder?.let {
                    val viewTreeObserver: ViewTreeObserver? = it.itemView.viewTreeObserver
                    viewTreeObserver?.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {

                            // If the shape view is absent, its height counts as 0. A 300px header
                            // with a 40px shape stores 260.
                            val shapeH = it.itemView.findViewById<View>(R.id.view_shape)?.height ?: 0
                            this@PhraseGuideGoodsCommentAdapter.headHeight = it.itemView.height - shapeH

                            // Removing itself makes each listener run only on the first layout
                            // pass after it was added.
                            it.itemView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    })

                }
            }

        }
    }


    /**
     * Each view is looked up once per holder and may be null, which convert handles with safe
     * calls.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivIcon: ImageView? = itemView.findViewById(R.id.iv_icon)
        var tvNickName: TextView? = itemView.findViewById(R.id.tv_nick_name)
        var tvComment: TextView? = itemView.findViewById(R.id.tv_comment)
        var funLeft: TextView? = itemView.findViewById(R.id.fun_left)
        var funRight: TextView? = itemView.findViewById(R.id.fun_right)
    }
}
