/*
 * Serves PhraseConstants' scroll phrases as single-line text bubbles, repeated in a cycle.
 * getItemCount reports Int.MAX_VALUE whenever there are phrases, so scrolling has no practical
 * end. onBindViewHolder maps each position back to a phrase by remainder.
 */
package com.ralberen.keyboard.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.constants.PhraseConstants
import com.cyralin.llibrary.utils.DensityUtils

/**
 * The danmu strip of the phrases tab: the ticker's phrases as bubbles in two rows, without end,
 * which the page scrolls sideways a pixel a frame.
 */
class DanmuAdapter : RecyclerView.Adapter<DanmuAdapter.ViewHolder>() {
    /**
     * Read once, when the adapter is constructed.
     */
    private val phrases = PhraseConstants.getScrollPhrases()

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(parent.context)
        // Bubbles get 10dp padding at the sides and a third of that above and below, with margins
        // of half of it.
        val padding = DensityUtils.dp2px(10)
        textView.setPadding(padding, padding / 3, padding, padding / 3)
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2)
        textView.layoutParams = layoutParams
        textView.textSize = 13f
        textView.setTextColor(parent.resources.getColor(R.color.color_ff333333))
        textView.maxLines = 1
        return ViewHolder(textView)
    }

    override fun getItemCount(): Int {
        // Zero when there are no phrases, so the remainder in onBindViewHolder never divides by
        // zero.
        return if (phrases.isEmpty()) 0 else Int.MAX_VALUE
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With 5 phrases, position 12 shows phrases[2] and position 13 shows phrases[3].
        holder.textView.text = phrases[position % phrases.size]
    }
}
