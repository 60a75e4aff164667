/*
 * Shows MarqueeEmojiBean items in a grid, where each item's type decides both its layout and how
 * many columns it spans. The constructor hooks a span lookup into the given GridLayoutManager, so
 * the adapter must be built with the same manager the RecyclerView uses. setData replaces the
 * whole list and redraws it. Binding either fills a title's text or loads the emoji picture and
 * wires its tap to the listener.
 */
package com.ralberen.keyboard.keyboard.assist.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.core.MarqueeConstants
import com.ralberen.keyboard.core.MarqueeEmojiBean
import com.cyralin.image.ImageLoader

/**
 * The LED page's marquee emoji grid: group titles across the whole row, emoji one a cell; a tap
 * on an emoji tells the listener.
 */
class EmojiAdapter(private val context: Context, layoutManager: GridLayoutManager) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val dataList = ArrayList<MarqueeEmojiBean>()
    private var listener: OnItemClickListener? = null

    init {
        // The span count is read only once here, so titles keep this width even if the manager's
        // span count changes later.
        val columns = layoutManager.spanCount
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A title takes every column so each group starts on a new row; every other item takes
            // one column.
            override fun getSpanSize(position: Int): Int =
                if (getItemViewType(position) == MarqueeConstants.EMOJI_TITLE_TYPE) columns else 1
        }
    }

    interface OnItemClickListener {
        fun onItemClick(data: MarqueeEmojiBean)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setData(list: List<MarqueeEmojiBean>) {
        dataList.clear()
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setData runs again.
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = dataList[position].type

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == MarqueeConstants.EMOJI_TITLE_TYPE) R.layout.adapter_marquee_emoji_title
        else R.layout.adapter_marquee_emoji_content
        // A plain holder; the views are looked up on each bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        if (data.type == MarqueeConstants.EMOJI_TITLE_TYPE) {
            // The safe call leaves a layout without the title view blank instead of failing.
            holder.itemView.findViewById<TextView>(R.id.tv_marquee_emoji_title)?.text = data.content
            return
        }
        // A content layout with no image view is skipped.
        val image = holder.itemView.findViewById<ImageView>(R.id.iv_emoji) ?: return
        val url = data.url ?: data.content ?: ""
        // The ending picks the loader: an address ending in .gif goes to loadGif, and any other
        // address goes to loadImage, including the empty fallback.
        if (url.endsWith(".gif")) ImageLoader.loadGif(context, image, url, -1) else ImageLoader.loadImage(context, image, url, 10)
        // The listener is read at tap time, so one set after binding still receives taps; the
        // bound bean is passed with the tap.
        image.setOnClickListener { listener?.onItemClick(data) }
    }
}
