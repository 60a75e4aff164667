/*
 * Binds phrase theme rows from item_phrase_category_text. convert sets each row's name with a
 * fixed text color and no compound drawables, and gives the row a background from CategoryColor.
 * Tapping a row opens PhraseThemeDetailMiYuAct for that PhraseThemeBean.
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
import com.ralberen.keyboard.constants.CategoryColor
import com.cyralin.llibrary.utils.AppUtil

class PhraseCategoryTextAdapter : BaseQuickAdapter<PhraseThemeBean,
        PhraseCategoryTextAdapter.ViewHolder>(R.layout.item_phrase_category_text) {

    var mPhraseCategoryBean: PhraseCategoryBean? = null
    var mHotPhraseCategoryBean: PhraseCategoryBean? = null
    var bg_res: Int? = null;

    override fun convert(holder: ViewHolder?, mBean: PhraseThemeBean?) {
        // Returns early on a null holder or bean, which leaves the row exactly as it was.
        if (holder == null || mBean == null) return
        holder.tv_name?.apply {
            setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.color_333333))
            text = mBean.name
            // Passing zero for all four sides removes any left, top, right or bottom drawable from
            // the name.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // The background is picked again on every bind, so the same theme may show a different
        // background each time its row is bound.
        holder.root_layout?.setBackgroundResource(CategoryColor.randomColorRes())
        holder.root_layout?.setOnClickListener {
            // When mContext is not an Activity the tap does nothing.
            val activity: Activity? = mContext as? Activity
            activity?.let {
                PhraseThemeDetailMiYuAct.start(it,mBean)
            }
        }
    }

    /**
     * Both views are looked up once per holder and stay null if the layout lacks the id, which the
     * safe calls in convert tolerate.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var tv_name: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        var root_layout: View? = itemView.findViewById<View>(R.id.root_layout)
    }
}
