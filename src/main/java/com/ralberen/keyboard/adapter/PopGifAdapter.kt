package com.ralberen.keyboard.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ralberen.biz.bean.GifItemBean
import com.ralberen.keyboard.core.GifSendComposer
import com.ralberen.keyboard.core.GifStorage
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.FileCacheUtils
import com.cyralin.llibrary.utils.GifUtils
import com.cyralin.llibrary.utils.ScreenUtils

/**
 * The GIFs of the assist popup's GIF page: square items, [columns] to a row of the screen's width
 * (the grid when the page is expanded; the horizontal strip uses the same size).
 */
class PopGifAdapter(private val imeService: Context, private val columns: Int) :
    RecyclerView.Adapter<PopGifAdapter.GifHolder>() {

    interface OnScrollToListener {
        fun onScrollTo(index: Int)
    }

    /** Space between two items. */
    val spacing: Int = DensityUtils.dp2px(6)

    /** Side of one square item. */
    val itemWidth: Int = (ScreenUtils.getScreenWidth() - spacing * (columns + 1)) / columns

    private val datas = ArrayList<GifItemBean>()
    private var onScrollToListener: OnScrollToListener? = null

    /** One composer for the list: a GIF still being encoded makes a second tap do nothing. */
    private val sendComposer by lazy { GifSendComposer(columns) }

    /** The ids of the GIFs shown, comma separated. */
    val imageIds: String
        get() = datas.joinToString(",") { it.imgId ?: "" }

    fun setOnScrollToListener(listener: OnScrollToListener?) {
        onScrollToListener = listener
    }

    fun setData(list: ArrayList<GifItemBean>?) {
        datas.clear()
        if (list != null) {
            datas.addAll(list)
        }
        notifyDataSetChanged()
    }

    /** More GIFs at the end; the list turns to the first one added. */
    fun appendData(list: ArrayList<GifItemBean>?) {
        if (list == null || list.isEmpty()) {
            return
        }
        val start = datas.size
        datas.addAll(list)
        notifyItemRangeInserted(start, list.size)
        onScrollToListener?.onScrollTo(start)
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /** The list moves: GIF loading waits. */
    fun pauseGifs() {
        Glide.with(imeService).pauseRequests()
    }

    /** The list rests: the GIFs up to [lastVisible] load. */
    fun loadVisibleGifs(lastVisible: Int) {
        Glide.with(imeService).resumeRequests()
        if (lastVisible >= 0) {
            notifyItemRangeChanged(0, minOf(lastVisible + 1, datas.size))
        }
    }

    /** Stops the running animations. */
    fun recycleGifs() {
        Glide.with(imeService).pauseRequests()
    }

    /** Lets go of the GIFs. */
    fun releaseResources() {
        datas.clear()
        notifyDataSetChanged()
        Glide.with(imeService).resumeRequests()
    }

    override fun getItemCount(): Int = datas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = RecyclerView.LayoutParams(itemWidth, itemWidth)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return GifHolder(imageView)
    }

    override fun onBindViewHolder(holder: GifHolder, position: Int) {
        val item = datas[position]
        ImageLoader.loadGif(imeService, holder.imageView, item.imgUrl, 0)
        holder.imageView.setOnClickListener { send(item.imgUrl) }
    }

    /**
     * Sends the tapped GIF into the field's app: a GIF is decoded off the main thread and encoded
     * anew; a still picture loads on its own (Glide, from the main thread).
     */
    private fun send(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        GifStorage.initDirectories()
        GifStorage.generateGifPath()
        GifStorage.generatePngPath()
        if (!url.endsWith(".gif")) {
            sendComposer.sendImage(url, null)
            return
        }
        BackgroundExecutor.getInstance().execute {
            val drawable = try {
                GifUtils.loadGifDrawable(url)
            } catch (e: LinkageError) {
                // android-gif-drawable's native decoder does not load on this host: the GIF goes as downloaded
                sendComposer.sendContent(FileCacheUtils.getLocalFilePath(url))
                null
            }
            if (drawable != null) {
                sendComposer.sendImage(url, drawable)
            }
        }
    }

    class GifHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /** Half the spacing on every side of an item, so two items stand [spacing] apart. */
    inner class SpacingItemDecoration(private val half: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(half, half, half, half)
        }
    }
}
