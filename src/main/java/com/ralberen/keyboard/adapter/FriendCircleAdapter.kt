/*
 * Binds each post's text, a row of up to three square pictures and a collected mark. The download
 * and share buttons are registered as child clicks for the page to handle. The collected state is
 * worked out at bind time from three sources: the whole-list myCollect flag, the post's
 * is_collect, and the shared collectMap. A change to any of them shows only after the rows are
 * redrawn. showDataView, showEmptyView and showErrorView map to the base adapter's load-more
 * complete, end and fail states.
 */
package com.ralberen.keyboard.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.DensityUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.FriendDynamicListBean
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/**
 * Friend-circle posts: the text, up to three of its pictures, whether it is collected, and the
 * download and share buttons (child clicks for the page).
 */
class FriendCircleAdapter : BaseQuickAdapter<FriendDynamicListBean.Dynamic, BaseViewHolder>(R.layout.item_friend_circle) {

    /**
     * When true, every post in the list shows as collected.
     */
    private var myCollect = false
    private var collectMap: MutableMap<String, FriendDynamicListBean.Dynamic>? = null
    private var tagId: String? = null

    fun setMyCollect(myCollect: Boolean) {
        this.myCollect = myCollect
    }

    /** The collected posts that the page shares with its activity, by dynamic_id. */
    fun setCollectMap(collectMap: MutableMap<String, FriendDynamicListBean.Dynamic>?) {
        // Held by reference, so entries the page adds or removes count at the next bind.
        this.collectMap = collectMap
    }

    fun setTagId(tagId: String?) {
        this.tagId = tagId
    }

    fun setPlaceholderView(view: View?) {
        setEmptyView(view)
    }

    fun setUseEmpty(useEmpty: Boolean) {
        isUseEmpty(useEmpty)
    }

    fun showDataView() {
        loadMoreComplete()
    }

    fun showEmptyView() {
        loadMoreEnd()
    }

    fun showErrorView() {
        loadMoreFail()
    }

    override fun convert(helper: BaseViewHolder?, item: FriendDynamicListBean.Dynamic?) {
        helper ?: return
        item ?: return
        helper.getView<TextView>(R.id.tv_content)?.text = item.content
        // Any one source is enough: on the collection list every post is collected; elsewhere
        // is_collect "1" or the post's dynamic_id as a map key is.
        val collected = myCollect || "1" == item.is_collect || collectMap?.containsKey(item.dynamic_id) == true
        helper.getView<TextView>(R.id.tv_collect)?.let {
            it.isSelected = collected
            it.text = if (collected) "已收藏" else ""
        }
        helper.getView<LinearLayout>(R.id.ll_images)?.let { row ->
            row.removeAllViews()
            // Each picture is 96dp square, with a 6dp gap after it.
            val size = DensityUtils.dp2px(96)
            // Only the first three URLs are shown; a post with five shows three, and a null list
            // adds none.
            item.images?.take(3)?.forEach { url ->
                val image = ImageView(mContext)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                val params = LinearLayout.LayoutParams(size, size)
                params.marginEnd = DensityUtils.dp2px(6)
                row.addView(image, params)
                ImageLoader.loadImage(mContext, image, url)
            }
            // A post without pictures hides the row so it takes no space.
            row.visibility = if (row.childCount > 0) View.VISIBLE else View.GONE
        }
        // These clicks go to the base adapter's child-click listener, which the page sets.
        helper.addOnClickListener(R.id.tv_download)
        helper.addOnClickListener(R.id.tv_share)
    }
}
