/*
 * Fills a three-column grid with two kinds of emoji rows: title rows that span the full width, and
 * single-cell emoji images. The span lookup set on the given layout manager and onCreateViewHolder
 * both branch on each bean's type, which they read through getItemViewType. setData replaces the
 * whole list and refreshes the grid. Each content holder stores its position in the image's tag
 * and registers the adapter as the click listener. onClick reads that tag back, checks it against
 * the current count and passes the bean to the callback from setClickCallback.
 */
package com.ralberen.keyboard.marquee.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.MarqueeConstants
import com.ralberen.keyboard.core.MarqueeEmojiBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.view.BaseViewHolder
import com.cyralin.image.ImageLoader

/**
 * 弹幕表情适配器
 */
class MarqueeEmojiAdapter(private val context: Context, layoutManager: GridLayoutManager) :
    RecyclerView.Adapter<BaseViewHolder<MarqueeEmojiBean>>(), View.OnClickListener {
    private val mDataList: ArrayList<MarqueeEmojiBean> = ArrayList()
    private var mClickCallback: ItemEmojiItemClickListener? = null

    init {
        // These span sizes assume the layout manager has three columns. Any type other than the
        // title type takes one cell.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = getItemViewType(position)
                if (viewType == MarqueeConstants.EMOJI_TITLE_TYPE) {
                    return 3//标题占三列
                } else if (viewType == MarqueeConstants.EMOJI_CONTENT_TYPE) {

                    return 1
                }
                return 1
            }

        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<MarqueeEmojiBean>, position: Int) {
        holder.bind(mDataList[position], position)
    }

     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MarqueeEmojiBean> {
        return if (viewType == MarqueeConstants.EMOJI_TITLE_TYPE) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_marquee_emoji_title, parent, false)
            TitleViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_marquee_emoji_content, parent, false)
            EmojiContentViewHolder(itemView)

        }

    }

    override fun getItemViewType(position: Int): Int {
        return mDataList[position].type

    }

    override fun getItemCount(): Int {

        return mDataList.size
    }

    fun setClickCallback(listener: ItemEmojiItemClickListener?) {
        this.mClickCallback = listener
    }

    fun setData(list: ArrayList<MarqueeEmojiBean>) {
        // The items are copied into the adapter's own list. Later changes to the caller's list are
        // not shown until setData is called again.
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (v == null || v.tag == null) {
            return
        }
        val position = v.tag as Int
        val count = itemCount
        // This guards against a stale tag. Example: a view tagged 12 is clicked after setData has
        // cut the list to 10 items.
        if (position in 0 until count) {
            mClickCallback?.onEmojiItemClick(mDataList[position])
        }
    }

    interface ItemEmojiItemClickListener {
        fun onEmojiItemClick(data: MarqueeEmojiBean)
    }

    inner class EmojiContentViewHolder(itemView: View) : BaseViewHolder<MarqueeEmojiBean>(itemView) {
        val ivEmoji = itemView.findViewById<ImageView>(R.id.iv_emoji)

        override fun bind(data: MarqueeEmojiBean, position: Int) {
            val url = data.content
            when {
                // The loader is chosen by the URL ending. The check is case-sensitive, so a URL
                // ending in ".GIF" goes to loadImage.
                url.endsWith(".gif") -> ImageLoader.loadGif(itemView.context, ivEmoji, url, -1)
                else -> ImageLoader.loadImage(itemView.context, ivEmoji, url, 10)
            }
            // The tag holds the position from the latest bind, which lets a single shared listener
            // find the bean.
            ivEmoji.tag = position
            ivEmoji.setOnClickListener(this@MarqueeEmojiAdapter)
        }
    }

    inner class TitleViewHolder(itemView: View) : BaseViewHolder<MarqueeEmojiBean>(itemView) {

        val tvTitle = itemView.findViewById<TextView>(R.id.tv_marquee_emoji_title)
        override fun bind(data: MarqueeEmojiBean, position: Int) {
           // For title rows, the bean's content is the header text rather than an image URL.
           tvTitle.text=data.content
        }
    }
}
