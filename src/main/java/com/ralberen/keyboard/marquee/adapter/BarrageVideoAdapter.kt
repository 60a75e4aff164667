/*
 * Keeps its own copy of the video list, which setData replaces whole, and a selected file name.
 * Binding decodes a thumbnail for each row and frames the one whose name matches. A tap checks the
 * file through the data helper, records the name with setSelectedName, which redraws all rows,
 * then calls the outside listener with the tapped view.
 */
package com.ralberen.keyboard.marquee.adapter

import android.content.Context
import android.graphics.Color
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ralberen.keyboard.core.MarqueeDataHelper
import com.ralberen.keyboard.core.VideoItem
import com.cyralin.llibrary.utils.DensityUtils
import java.io.File

/**
 * 自嗨弹幕视频背景适配器: one thumbnail per video; the selected one is framed. Each item's tag is
 * Pair(video path, index).
 */
class BarrageVideoAdapter(private val context: Context, private val dataHelper: MarqueeDataHelper?) :
    RecyclerView.Adapter<BarrageVideoAdapter.VideoHolder>() {
    /**
     * Copied in setData, so later changes to the caller's list don't show until setData is called
     * again.
     */
    private val videos = ArrayList<VideoItem>()
    private var selectedName = ""
    private var clickListener: View.OnClickListener? = null

    fun setOnItemClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setData(data: ArrayList<VideoItem>) {
        videos.clear()
        videos.addAll(data)
        notifyDataSetChanged()
    }

    /** Marks the video of this file name as chosen; "" chooses none. */
    fun setSelectedName(name: String) {
        selectedName = name
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val view = ImageView(context)
        view.layoutParams = RecyclerView.LayoutParams(DensityUtils.dp(64), DensityUtils.dp(36))
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val item = videos[position]
        val imageView = holder.itemView as ImageView
        // The thumbnail is decoded from the file on every bind; when decoding fails the call gives
        // null and the view shows no picture.
        imageView.setImageBitmap(
            ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND)
        )
        // Selection is matched by name, not index, so it survives a reordered setData; items
        // sharing a name are all framed.
        val selected = item.name == selectedName
        val padding = if (selected) DensityUtils.dp(2) else 0
        imageView.setPadding(padding, padding, padding, padding)
        imageView.setBackgroundColor(if (selected) Color.WHITE else Color.TRANSPARENT)
        imageView.tag = Pair(item.path, position)
        imageView.setOnClickListener { v ->
            // A video removed since the list was loaded can't be chosen.
            if (dataHelper?.isValidVideo(File(item.path).name) == false) {
                return@setOnClickListener
            }
            setSelectedName(item.name)
            clickListener?.onClick(v)
        }
    }

    override fun getItemCount(): Int = videos.size

    class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
