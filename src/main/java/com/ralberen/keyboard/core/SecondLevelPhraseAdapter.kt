/*
 * Shows the second-level phrase entries as a RecyclerView list, marking one row as selected and
 * putting a lock icon on some locked rows. setData replaces the rows. bindData stores each row's
 * position as the tag of its content view and sends clicks to the adapter's single onClick.
 * onClick reads that tag back, records it as the selection, tells the listener the clicked entry's
 * id and lock flag, and logs the click.
 */
package com.ralberen.keyboard.core

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseBean
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils

class SecondLevelPhraseAdapter(val context: Context) : RecyclerView.Adapter<SecondLevelPhraseAdapter.SecondLevelViewHolder>(), View.OnClickListener {
    /**
     * Index into secondLevelList of the highlighted row. setData resets it to 0 for a non-null
     * list, and onClick sets it to the clicked row.
     */
    private var selectedPosition = 0
    private val secondLevelList = arrayListOf<PhraseBean>()
    private var itemClickListener: OnItemClickConfirm? = null

    val selectedTextColor = DrawableUtils.dimenPx(ThemeManager.panelKeyTextColor)
    val normalTextColor = DrawableUtils.dimenPx(ThemeManager.panelTextColor)
    val normalBgDrawable = ColorDrawable(DrawableUtils.withAlpha(80, ThemeManager.panelSelectionColor))
    val selectedBgDrawable = ColorDrawable(DrawableUtils.dimenPx(0))

    override fun onBindViewHolder(holder: SecondLevelViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecondLevelViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_quick_phrases_second_layout, parent, false)
        return SecondLevelViewHolder(view)
    }

    override fun getItemCount(): Int {
        return secondLevelList.size
    }

    /**
     * A null argument only empties the list; a non-null one also moves the selection back to the
     * first row. Either way the list redraws.
     */
    fun setData(arrayList: ArrayList<PhraseBean>?) {
        secondLevelList.clear()
        if (arrayList != null) {
            selectedPosition = 0
            secondLevelList.addAll(arrayList)
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(onItemClickConfirm: OnItemClickConfirm?) {
        itemClickListener = onItemClickConfirm
    }

    /**
     * The same handler serves every row; the row is told apart only by the tag that bindData
     * wrote.
     */
    override fun onClick(v: View?) {
        // The tag holds the position set in bindData; a null view or a non-Int tag makes this cast
        // throw.
        selectedPosition = v?.tag as Int
        val item = secondLevelList[selectedPosition]
        itemClickListener?.onConfirmItemClick(item.id, item.isLocked)
        // The log key joins prev_id and id with '@', so prev_id "5" and id "12" give "5@12".
        CloudPhraseHelper.savePhraseLog("${item.prev_id}@${item.id}", item.name, item.id, "2")
    }

    inner class SecondLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rlContent = itemView.findViewById<RelativeLayout>(R.id.rl_second_item_content)
        private val titleView = itemView.findViewById<TextView>(R.id.item_quick_phrases_view_tv_title)
        private val selectTag = itemView.findViewById<ImageView>(R.id.select_tag)
        private val lockIcon = itemView.findViewById<ImageView>(R.id.iv_phrase_locked)

        fun bindData(position: Int) {
            // Only the row matching selectedPosition shows the select tag and uses the selected
            // text color; all others hide the tag.
            if (selectedPosition == position) {
                selectTag.visibility = View.VISIBLE
                titleView.setTextColor(selectedTextColor)
            } else {
                selectTag.visibility = View.GONE
                titleView.setTextColor(normalTextColor)
            }
            titleView.typeface = FontUtils.getTypeface(true)
            val item = secondLevelList[position]
            titleView.text = item.name
            if (item.isLocked) {
                // The last entry of the list decides the flag; a null entry counts as not random
                var random = false
                item.list?.forEach { random = it?.isRandow ?: false }
                if (random) {
                    // A locked entry whose last sub-entry is random needs at least 4 sub-entries
                    // before the icon appears, and any other locked entry needs at least 3. For
                    // example, a locked entry with 3 sub-entries ending in a random one shows no
                    // icon. A null list counts as size 0.
                    if ((item.list?.size ?: 0) >= 4) {
                        lockIcon.visibility = View.VISIBLE
                        lockIcon.setImageDrawable(ThemeManager.lockDrawable)
                    } else {
                        lockIcon.visibility = View.GONE
                    }
                } else {
                    if ((item.list?.size ?: 0) >= 3) {
                        lockIcon.visibility = View.VISIBLE
                        lockIcon.setImageDrawable(ThemeManager.lockDrawable)
                    } else {
                        lockIcon.visibility = View.GONE
                    }
                }
            } else {
                lockIcon.visibility = View.GONE
            }
            // Rewritten on every bind because recycled views move between positions.
            rlContent.tag = position
            rlContent.setOnClickListener(this@SecondLevelPhraseAdapter)
        }
    }

    /**
     * Receives the id and lock flag of the clicked entry, called from onClick before the log is
     * written.
     */
    interface OnItemClickConfirm {
        fun onConfirmItemClick(id: String, isLocked: Boolean)
    }
}
