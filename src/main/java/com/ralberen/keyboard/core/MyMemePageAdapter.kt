/*
 * Feeds a RecyclerView with theme entries, each row showing a theme name and image styled with the
 * current font and panel text color. setData fills a private list that getItemCount and bindData
 * both read, so rows reflect only the last list given. A tap on a row builds an EmojiPanel from
 * that row's theme and passes it to the third-level click callback, which must be set first
 * through setThirdLvClickCallback for the panel to be handed on.
 */
package com.ralberen.keyboard.core

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.FontManager
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.emoji.view.EmojiPanel
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.cyralin.image.ImageLoader

class MyMemePageAdapter(
    private val popupWindow: EmojiPopupWindow, context: MiYuIMEService,
    val itemWidth: Int
) : BasePageAdapter<RecyclerView.ViewHolder, EmojiCategoryBean.ThemeBean>() {
    val context: MiYuIMEService
    private var thirdLvClickCallback: ThirdLvClickCallback? = null
    private val dataList = ArrayList<EmojiCategoryBean.ThemeBean>()
    private val inflater: LayoutInflater

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder here comes from createItemViewHolder.
        bindViewHolder((holder as MyMemePageAdapter.MemeItemViewHolder?)!!, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }


    init {
        inflater = LayoutInflater.from(context)
        this.context = context
    }

    fun setThirdLvClickCallback(thirdLvClickCallback: ThirdLvClickCallback) {
        this.thirdLvClickCallback = thirdLvClickCallback
    }

    /**
     * Keeps only ThemeBean entries and drops other types. A null list leaves the adapter empty.
     * Nothing here notifies the RecyclerView, so the caller has to do that.
     */
    override fun <T> setData(list: List<T>?) {
        dataList.clear()
        if (list != null) {
            for (obj in list) {
                if (obj is EmojiCategoryBean.ThemeBean) {
                    dataList.add(obj)
                }
            }
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): MemeItemViewHolder {
        val view = inflater.inflate(R.layout.meme_my_item, parent, false)
        return MemeItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun bindViewHolder(holder: MemeItemViewHolder, position: Int) {
        holder.bindData(position)
    }

    fun uploadLog(materialid: String) {
    }


    inner class MemeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iv: ImageView
        private val text: TextView

        init {
            iv = itemView.findViewById<View>(R.id.item_iv) as ImageView
            text = itemView.findViewById<View>(R.id.item_text) as TextView
        }

        fun bindData(position: Int) {
            // Position indexes the list as it stands at bind time, so it must lie within the size
            // reported by getItemCount.
            val dataBean = dataList[position]
            text.text = dataBean.theme_name
            text.typeface = FontManager.getInstance().getTypeface()
            text.setTextColor(DrawableUtils.resolveColor(ThemeManager.panelKeyTextColor))
            ImageLoader.loadImage(context, iv, dataBean.image, com.ralberen.biz.R.drawable.gif_default_for_candidate)
            // The listener is set again on every bind, so a recycled row opens the theme it now
            // shows and not an earlier one.
            itemView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    uploadLog(dataBean.id)
                    val emojiPanel = EmojiPanel.createFromTheme(
                        context,
                        "MY_TAOTU_DATA",
                        popupWindow,
                        dataBean
                    )
                    // When createFromTheme yields null, the callback is still invoked and receives
                    // that null.
                    emojiPanel?.setThirdLvClickCallback(thirdLvClickCallback)
                    thirdLvClickCallback?.onThirdLvClick(emojiPanel)
                }
            })
        }
    }

}
