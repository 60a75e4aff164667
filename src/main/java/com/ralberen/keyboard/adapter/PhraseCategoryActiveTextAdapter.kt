/*
 * Shows each phrase theme as a plain text label and opens that theme's detail screen when the
 * label is tapped. The ViewHolder finds the single label once. convert restyles the label on every
 * bind.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.PhraseThemeDetailMiYuAct
import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.cyralin.llibrary.utils.AppUtil

class PhraseCategoryActiveTextAdapter : BaseQuickAdapter<PhraseThemeBean?, PhraseCategoryActiveTextAdapter.ViewHolder>(R.layout.item_phrase_category_active_text) {

    var mPhraseCategoryBean: PhraseCategoryBean? = null

    override fun convert(
        holder: ViewHolder?,
        mBean: PhraseThemeBean?
    ) {
        holder?.let {
            mBean?.let { bean ->
                holder.tv_name?.setTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
                holder.tv_name?.text = bean.name
                holder.tv_name?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                // Only the label is clickable, not the whole row, and nothing opens unless the
                // adapter's context is an Activity.
                holder.tv_name?.setOnClickListener {
                    (mContext as? Activity)?.let { activity ->
                        PhraseThemeDetailMiYuAct.start(activity, bean)
                    }
                }
            }
        }
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var tv_name: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
    }
}
