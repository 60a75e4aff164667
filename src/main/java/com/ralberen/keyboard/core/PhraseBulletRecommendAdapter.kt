/*
 * Shows recommended phrase themes as list rows, each with a title, a cover image and an add
 * button, using `BaseQuickAdapter`. Tapping add stores the theme through `PhraseCollectManager`.
 * Tapping the cover or the title opens a `PhraseBulletDetailView` popup for that theme. The rows
 * and the popups all share one `OnUpdatePageListener`, which refreshes the page and shows or
 * dismisses the popup, so `setPageAndListener` should run before rows are tapped. If the listener
 * is still null, taps still add themes, but nothing refreshes and no popup is ever shown.
 */
package com.ralberen.keyboard.core

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletDetailView
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ScreenUtils

class PhraseBulletRecommendAdapter(var context: Context?) : BaseQuickAdapter<PhraseThemeBean, PhraseBulletRecommendAdapter.ViewHolder>(R.layout.phrase_bullet_recommend_item) {

    var updatePageListener: OnUpdatePageListener? = null
    /**
     * Only passed on to each detail popup; defaults to 1 until `setPageAndListener` sets it.
     */
    private var pageType = 1

    fun setPageAndListener(pageType: Int, listener: OnUpdatePageListener?){
        this.pageType = pageType
        updatePageListener = listener
    }

    fun setData(data: List<PhraseThemeBean>?) {
        setNewData(data)
    }

    /** The error view stands in the list's place while it is switched on and the list is empty. */
    fun setErrorView(view: View?) {
        // A null view is ignored, so any empty view set earlier stays in place.
        view ?: return
        setEmptyView(view)
    }

    fun setErrorViewVisible(visible: Boolean) {
        isUseEmpty(visible)
    }

    /** Rows that are not themes: the error view, header, footer, load-more row. */
    fun getExtraItemCount(): Int = itemCount - data.size

    /**
     * Click listeners are set again on every bind, so a recycled row always acts on the item it
     * shows now. `dp2px(10f)` turns 10 dp into pixels before handing it to the image loader.
     */
    override fun convert(holder: ViewHolder?, item: PhraseThemeBean?) {
        if (holder == null || item == null){
            return
        }
        holder.tvTitle?.text = item.name
        holder.ivPic?.let { ImageLoader.loadImage(mContext, it, item.cover_image, ScreenUtils.dp2px(10f)) }
        holder.tvAdd?.setOnClickListener { addTheme(item) }
        holder.ivPic?.setOnClickListener { goDetail(item) }
        holder.tvTitle?.setOnClickListener {  goDetail(item) }

        holder.tvTitle?.typeface = FontUtils.getTypeface(true)
        holder.tvAdd?.typeface = FontUtils.getTypeface(true)
    }


    fun addTheme(bean: PhraseThemeBean?){
        if (bean == null){
            return
        }
        // The theme is added only when `use_mode` contains "1" or the user is logged in. Otherwise
        // the tap does nothing and the page is not refreshed.
        if (bean.use_mode?.contains("1") == true || LoginHelper.isLogin()) {
            PhraseCollectManager.getInstance().addTheme(bean)
            updatePageListener?.refreshPageAndGo(1)
        }
    }

    fun goDetail(bean: PhraseThemeBean?){
        if (bean == null){
            return
        }
        // A new popup is built on each tap, holding this bean, the page type and the shared
        // listener.
        val popup = PhraseBulletDetailView(mContext)
        popup.setData(bean, pageType, updatePageListener)
        popup.setItemClickListener(object: PhraseBulletDetailView.OnItemClickListener {
            override fun onClickAdd() {
                addTheme(bean)
                // After a successful add, `addTheme` has already called `refreshPageAndGo(1)`, so
                // the page gets refreshed a second time here.
                updatePageListener?.refreshPage()
            }

            override fun onClickBack() {
                updatePageListener?.refreshPage()
                updatePageListener?.dismissFourthView()
            }

        })
        updatePageListener?.showFourthView(popup)
    }

    /**
     * Views are looked up once per holder; any that stay null are skipped by the null-safe calls
     * in `convert`.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivPic: ImageView? = itemView.findViewById(R.id.iv_recommend_pic)
        var tvTitle: TextView? = itemView.findViewById(R.id.tv_recommend_title)
        var tvAdd: TextView? = itemView.findViewById(R.id.tv_recommend_add)
    }
}
