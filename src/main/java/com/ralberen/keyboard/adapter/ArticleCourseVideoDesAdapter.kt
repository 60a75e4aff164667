/*
 * Shows at most one row, the course's description image, below a header the page can add. The row
 * is an ImageView built in onCreateDefViewHolder, not inflated from a layout.
 */
package com.ralberen.keyboard.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cyralin.image.ImageLoader
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/**
 * The course's description image under the lesson-count header.
 */
class ArticleCourseVideoDesAdapter : BaseQuickAdapter<String?, BaseViewHolder>(0) {

    fun setHeaderView(header: View) {
        addHeaderView(header)
    }

    fun setEmptyEnabled(enabled: Boolean) {
        isUseEmpty(enabled)
    }

    /** A null or empty image leaves the list empty. */
    fun setData(desImage: String?) {
        // Wraps the URL as a one-item list; a null or empty URL passes null, which leaves no row.
        setNewData(if (desImage.isNullOrEmpty()) null else mutableListOf<String?>(desImage))
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With full width and wrapped height, adjustViewBounds lets the row's height follow the
        // image's aspect ratio.
        imageView.adjustViewBounds = true
        return BaseViewHolder(imageView)
    }

    override fun convert(holder: BaseViewHolder?, item: String?) {
        // itemView is always the ImageView made in onCreateDefViewHolder, so the cast finds it.
        ImageLoader.loadImage(mContext, holder?.itemView as? ImageView, item)
    }
}
