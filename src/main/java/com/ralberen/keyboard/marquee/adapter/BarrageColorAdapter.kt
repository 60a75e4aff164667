/*
 * Swatches are 36 dp image views built in code, each with an oval drawn as its background at bind
 * time. The adapter holds the one selected index. A tap updates it through select(), which redraws
 * every item, then passes the view to the outside listener, which can read the index from the tag.
 */
package com.ralberen.keyboard.marquee.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 自嗨弹幕背景颜色适配器: one colour swatch per colour; the selected one is ringed. Each item's tag
 * is its index.
 */
class BarrageColorAdapter(private val colors: Array<String>) :
    RecyclerView.Adapter<BarrageColorAdapter.ColorHolder>() {
    /**
     * -1 matches no position, so no swatch starts ringed.
     */
    private var selectedIndex = -1
    private var clickListener: View.OnClickListener? = null

    fun setOnItemClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /** Marks the colour at index as chosen; -1 chooses none. */
    fun select(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
        val size = DensityUtils.dp(36)
        val view = ImageView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(size, size)
        return ColorHolder(view)
    }

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        val swatch = GradientDrawable()
        swatch.shape = GradientDrawable.OVAL
        // Each entry must be a colour string that Color.parseColor accepts, such as #FF0000;
        // anything else throws during binding.
        swatch.setColor(Color.parseColor(colors[position]))
        if (position == selectedIndex) {
            swatch.setStroke(DensityUtils.dp(3), Color.WHITE)
        } else {
            swatch.setStroke(DensityUtils.dp(1), Color.GRAY)
        }
        holder.itemView.background = swatch
        holder.itemView.tag = position
        // select() redraws all items, so the old ring is cleared before the outside listener runs.
        holder.itemView.setOnClickListener { v ->
            select(position)
            clickListener?.onClick(v)
        }
    }

    override fun getItemCount(): Int = colors.size

    class ColorHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
