/*
 * Builds each row in code as a centred TextView 40dp tall, fills it with the area's name and
 * reports a tap on it to the one registered listener, passing that area's bean.
 */
package com.ralberen.keyboard.adapter.lexicon

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.lexicon.bean.LexAreaBean
import com.cyralin.image.setClickListener
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 地区词库的地区列表适配器（词库页的地区选择弹窗）
 */
class AreaAdapter(private val mDatas: List<LexAreaBean>) : RecyclerView.Adapter<AreaAdapter.AreaViewHolder>() {

    inner class AreaViewHolder(val mName: TextView) : RecyclerView.ViewHolder(mName)

    /**
     * Null until a listener is set; taps before that do nothing.
     */
    private var mListener: OnAreaClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        val view = TextView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40))
        view.gravity = Gravity.CENTER
        return AreaViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: AreaViewHolder, position: Int) {
        val bean = mDatas[position]
        holder.mName.text = bean.name
        // Bound anew on each bind, so a tap on a recycled row reports the bean now shown in it,
        // not the one it first showed.
        holder.mName.setClickListener {
            mListener?.onAreaClicked(bean)
        }
    }

    fun setOnAreaClickListener(listener: OnAreaClickListener) {
        mListener = listener
    }

    interface OnAreaClickListener {
        fun onAreaClicked(bean: LexAreaBean?)
    }
}
