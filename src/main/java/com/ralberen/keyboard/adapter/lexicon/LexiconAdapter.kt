/*
 * Shows a list of LexiconBean rows, each with a name, a sample description and an entry count,
 * plus either an add control or a done mark depending on whether LexiconDao returns an entry for
 * the bean's tid. setDatas replaces the list and addDatas appends to it, and every change rebinds
 * all rows through notifyDataSetChanged. A tap on a row or on its add control reaches the single
 * listener only when act is non-null, not finishing, and LoginHelper.isLogin returns true.
 */
package com.ralberen.keyboard.adapter.lexicon

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.core.LexiconDao
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.lexicon.bean.LexiconBean
import com.cyralin.image.setClickListener
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 词库列表适配器
 */
class LexiconAdapter(val act: Activity?): RecyclerView.Adapter<LexiconAdapter.LexiconViewHolder>() {

    inner class LexiconViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var mTitle: TextView? = itemView.findViewById<TextView>(R.id.tv_lexicon_title)
        var mSample: TextView? = itemView.findViewById<TextView>(R.id.tv_lexicon_sample)
        var mNum: TextView? = itemView.findViewById<TextView>(R.id.tv_lexcon_num)
        var mAdd: View? = itemView.findViewById(R.id.tv_lexicon_add) as View?
        var mDone: TextView? = itemView.findViewById<TextView>(R.id.iv_lexicon_done)
    }

    /**
     * Built from ContextUtils' context rather than act, so inflation does not depend on act being
     * non-null.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(ContextUtils.getContext())
    private val mDatas: ArrayList<LexiconBean> = ArrayList()
    private var mListener: OnItemClickListener? = null
    private var mEditable: Boolean = false

    fun setDatas(datas: List<LexiconBean>) {
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    fun addDatas(datas: List<LexiconBean>) {
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    fun updateView(editable: Boolean) {
        mEditable = editable
        notifyDataSetChanged()
    }

    /**
     * The beans are the same objects the caller passed in, so callers holding them see isSelected
     * change.
     */
    fun selectAll() {
        for (bean in mDatas) {
            bean.isSelected = true
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LexiconViewHolder {
        // With a null parent the layout params from the XML root are dropped, so the next line
        // sets them: full width, 88 dp high.
        val view = inflater.inflate(R.layout.layout_adapter_item_lexicon, null)
        val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(88))
        view.layoutParams = params
        return LexiconViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: LexiconViewHolder, position: Int) {
        // An out-of-range position leaves the holder unbound instead of throwing.
        val datas = if (position < mDatas.size) mDatas else return
        val bean = datas[position]?:return
        with(holder) {
            mTitle?.text = bean.name
            mSample?.text = "词条示例：" + bean.desc
            mNum?.text = "词条数：" + bean.num
            // A null lookup means no stored entry for this tid, so the add control shows; the
            // lookup runs on every bind.
            if (LexiconDao.getLexiconByTid(bean.tid) == null) {
                mAdd?.setVisible(true)
                mDone?.setVisible(false)
            } else {
                mAdd?.setVisible(false)
                mDone?.setVisible(true)
            }
            // Handlers are set again on each bind so a recycled holder reports its current bean;
            // the row and add control fire the same callback.
            itemView?.setClickListener {
                if (act != null && !act.isFinishing && LoginHelper.isLogin(ContextUtils.getContext())) {
                    mListener?.onItemClicked(bean)
                }
            }
            mAdd?.setClickListener {
                if (act != null && !act.isFinishing && LoginHelper.isLogin(ContextUtils.getContext())) {
                    mListener?.onItemClicked(bean)
                }
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    interface OnItemClickListener {
        fun onItemClicked(bean : LexiconBean)
    }

}
