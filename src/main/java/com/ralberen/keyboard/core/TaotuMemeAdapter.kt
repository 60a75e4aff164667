/*
 * Shows a list of meme theme packs that are not yet stored locally, one card per theme. setData
 * copies the incoming list, drops themes that ImageStorageManager already holds, and keeps only
 * ThemeBean entries in dataList. getItemCount and bindData then read dataList by position. Tapping
 * a card's top area builds an EmojiView for that theme and passes it to the registered callback.
 * Tapping add stores the theme and moves the popup to another category and level.
 */
package com.ralberen.keyboard.core

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralberen.keyboard.FontManager
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.emoji.view.EmojiView
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.text.StringUtils

class TaotuMemeAdapter(
    private val popupWindow: EmojiPopupWindow,
    val mContext: MiYuIMEService,
    val itemWidth: Int

) : BasePageAdapter<TaotuMemeAdapter.LocalMemeViewHolder, EmojiCategoryBean.ThemeBean>() {
    private val dataList = java.util.ArrayList<EmojiCategoryBean.ThemeBean>()
    private val inflater = LayoutInflater.from(mContext)

    private var thirdLvClickCallback: ThirdLvClickCallback? = null

    private var isVip = false

    fun setThirdLvClickCallback(thirdLvClickCallback: ThirdLvClickCallback) {
        this.thirdLvClickCallback = thirdLvClickCallback
    }

    /**
     * Replaces the previous contents on every call. For example, input [A, B, "x"] with B already
     * stored yields dataList [A], because "x" is not a ThemeBean.
     */
    override fun <T> setData(list: List<T>?) {
        dataList.clear()
        isVip = LoginHelper.isVip()
        val copyList = ArrayList(list)
        filterTaotuData(copyList)
        for (any in copyList) {
            if (any is EmojiCategoryBean.ThemeBean) {
                dataList.add(any)
            }
        }
    }

    /**
     * Filters the list in place. If a lookup throws, the exception is swallowed, so entries after
     * that point stay unfiltered.
     */
    private fun <T> filterTaotuData(list: ArrayList<T>) {
        try {
            if (StringUtils.isEmpty(list)) {
                return
            }
            val iterator: MutableIterator<T> = list.listIterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next is EmojiCategoryBean.ThemeBean) {
                    if (ImageStorageManager.getInstance()
                            .hasTheme(next.id)
                    ) {
                        // Removing through the iterator keeps the loop valid; calling list.remove
                        // while iterating would throw ConcurrentModificationException.
                        iterator.remove()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalMemeViewHolder {
        val view = inflater.inflate(
            R.layout.meme_thrid_item,
            parent,
            false
        )
        return LocalMemeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class LocalMemeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val rlTop: RelativeLayout = itemView.findViewById(R.id.rl_top)
        private val iv: ImageView = itemView.findViewById(R.id.item_iv)
        private val tv: TextView = itemView.findViewById(R.id.item_text)
        private val ivLock: ImageView = itemView.findViewById(R.id.item_lock)
        private val tvAdd: TextView = itemView.findViewById(R.id.tv_add)

        fun bindData(position: Int) {
            // Position indexes dataList directly, so it must stay below the count from the latest
            // setData.
            val dataBean = dataList[position]
            tv.text = dataBean.theme_name

            tv.typeface = FontManager.getInstance().getTypeface()
            ImageLoader.loadImage(
                mContext, iv, dataBean.image,
                com.ralberen.biz.R.drawable.gif_default_for_candidate
            )

            // The lock icon is hidden for every row, whatever the theme.
            ivLock.visibility = View.GONE
            rlTop.setOnClickListener {
                uploadLog(dataBean.id)
                // The variable stays null when createFromTheme returns null, and the callback is
                // still invoked with that null.
                var emojiView: EmojiView? =
                    null
                EmojiView.createFromTheme(
                    mContext,
                    "TAOTU_DATA",
                    popupWindow,
                    dataBean
                )?.also {
                    it.setThirdLvClickCallback(thirdLvClickCallback)
                    emojiView = it
                }
                thirdLvClickCallback?.onThirdLvClick(emojiView)
            }
            tvAdd.setOnClickListener {
                // The added theme stays in this adapter's dataList until setData runs again,
                // because filtering happens only there.
                ImageStorageManager.getInstance().addTheme(dataBean)
                popupWindow?.apply {
                    selectCategory(3, true)
                    showLevel(2)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: LocalMemeViewHolder, position: Int) {
        holder.bindData(position)
    }

    /**
     * Records a click event tagged "entry" and "click", with the theme id sent as the material id.
     */
    fun uploadLog(materialid: String) {
        EventTracker.getInstance().track(
            "50000718", "entry", "", "",
            materialid, "click"
        )
    }
}
