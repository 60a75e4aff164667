/*
 * Shows a list of BlossomTxtBean text snippets in a RecyclerView and, on a tap, types the chosen
 * snippet into the input field through MiYuIMEService. setDatas must run before rows appear. It
 * first looks up a cached map of unlocked ids and turns matching type-2 beans into type 0.
 * onBindViewHolder styles each row from theme state, the text size and the bean type, and stores
 * the bean in the row's tag. The click handler reads the bean back from that tag and either
 * commits its content or passes its id and type to the listener's openVip.
 */
package com.ralberen.keyboard.adapter

import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.blossom.BlossomTxtBean
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.util.ViewInflater
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.cache.CacheUtils

class BlossomTxtAdapter(var tabId: String, var type: Int) : RecyclerView.Adapter<BlossomTxtAdapter.BlossomTxtViewHolder>() {

    private var listener: OnItemClickListener? = null
    private var datas : List<BlossomTxtBean>?=null
    /**
     * Both theme colors are read once when the adapter is constructed, so they keep the theme
     * values from that moment.
     */
    val selectedTextColor = DrawableUtils.getColor(ThemeManager.panelKeyTextColor)
    private val normalTextColor = DrawableUtils.getColor(ThemeManager.spaceTextColor)

    /**
     * Default row text size, which adjustTextSize may lower; textSizeMap entries take precedence
     * per bean id.
     */
    private var commonTextSize = 15f

    /**
     * A single drawable shared as the background of every row while a custom theme is active: a
     * 1px stroke in the normal text color with 5dp corners.
     */
    private val customItemBg: GradientDrawable
    private var watchedMap : HashMap<String,String>? = null
    init {
        customItemBg = GradientDrawable()
        customItemBg.setStroke(1, normalTextColor)
        customItemBg.cornerRadius = DensityUtils.dp2px(5).toFloat()
    }

    // Per-item text sizes that override commonTextSize
    private val textSizeMap = mapOf(
            402 to 13f,
            403 to 11f,
            404 to 11f,
            405 to 14f,
            406 to 13f,
            407 to 14f,
            408 to 12f,
            412 to 12f,
            414 to 8f,
            418 to 13f,
            703 to 13f,
            704 to 9f,
            705 to 12f,
            706 to 11f,
            708 to 11f,
            709 to 8f
    )

    /**
     * Example: contentSize 6 gives fontSize 3 and a size of 12f, while contentSize 8 gives 10f,
     * which is raised to the floor of 11f. Values of 3 or less leave the current size unchanged.
     */
    fun adjustTextSize(contentSize: Int) {
        val fontSize = contentSize - 3
        if (fontSize > 0) {
            commonTextSize = 15f - fontSize
            if (commonTextSize < 11) {
                commonTextSize = 11f
            }
        }
    }

    /**
     * An empty list is ignored, so the previously shown data stays. Beans are changed in place: a
     * type-2 bean whose id is a key in the cached map becomes type 0. If the cache returns null,
     * no beans are changed.
     */
    fun setDatas(datas: List<BlossomTxtBean>){
        if(datas.isNotEmpty()){
            watchedMap = CacheUtils.getHashMapData(ContextUtils.getContext(),"Main_blossom_txt_map")
            if(watchedMap != null){
                // Items already unlocked are shown as free
                for(bean in datas){
                    if(bean.type == 2){
                        if(watchedMap!!.containsKey(bean.id.toString())){
                            bean.type = 0
                        }
                    }
                }
            }
            this.datas = datas
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlossomTxtViewHolder {
        val view = ViewInflater.getInflater().inflate(R.layout.blossom_adapter_item_layout,null)
        // Margins and minimum height are set here in code, and they replace any layout params
        // coming from the inflated layout.
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.topMargin = DensityUtils.dp2px(10)
        lp.leftMargin = DensityUtils.dp2px(13)
        lp.rightMargin = DensityUtils.dp2px(13)
        view.layoutParams = lp
        view.minimumHeight = DensityUtils.dp2px(45)
        return BlossomTxtViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if(datas!=null){
            datas!!.size
        }else{
            0
        }
    }

    override fun onBindViewHolder(holder: BlossomTxtViewHolder, position: Int) {
        if(datas!=null){
            val bean = datas!![position]
            if(bean!=null){
                if (!ThemeManager.isCustomThemeActive()) {
                    holder.itemView?.setBackgroundResource(R.drawable.sp_blossom_item_white_bg)
                } else {
                    holder.itemView?.setBackgroundDrawable(customItemBg)
                }

                holder.itemView?.tag = bean

                // The size is reset to commonTextSize before the per-id override because holders
                // are recycled and may still carry another bean's size.
                holder.contentView?.textSize = commonTextSize
                var textSize = textSizeMap[bean.id]
                textSize?.let {
                    holder.contentView?.textSize = it
                }

                holder.contentView?.text = bean.content
                // The text color is set only in this case; otherwise the view keeps whatever color
                // it already has.
                if(!KeyBoardPopupWindowManager.getInstance().isBlossomPopShown() && ThemeManager.isCustomThemeActive()){
                    holder.contentView?.setTextColor(normalTextColor)
                }



                // Type 0 shows no icon, type 1 shows the VIP icon, and any other type shows the
                // video icon.
                if(bean.type == 0){
                    holder.vipIcon?.visibility = View.GONE
                }else{
                    holder.vipIcon?.visibility = View.VISIBLE
                    if(bean.type == 1){
                        holder.vipIcon?.setImageResource(R.drawable.ic_blossomtxt_vip)
                    }else{
                        holder.vipIcon?.setImageResource(R.drawable.ic_blossomtxt_video)
                    }
                }

                holder.itemView?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        // The bean comes from the tag set during binding, so the handler always
                        // acts on the row's current bean rather than on a captured position.
                        if (view?.tag != null) {
                            var bean = view?.tag as BlossomTxtBean
                            // A logged-in user can commit any type. A logged-out user commits only
                            // type 0, and other types go to openVip.
                            if(!LoginHelper.isLogin()){
                                if(bean.type == 0){
                                    commitText(bean.content,bean.id.toString())
                                }else{
                                    listener?.openVip(bean.id.toString(),bean.type)
                                }
                            }else{
                                commitText(bean.content,bean.id.toString())
                            }
                            // This event is recorded on every click, whether or not text was
                            // committed; commitText records its own second event.
                            if (KeyBoardPopupWindowManager.getInstance().isBlossomTxtPopShown()) {
                                EventTracker.getInstance().track("50000910", "entry", "", bean.id.toString(), "click")
                            } else {
                                EventTracker.getInstance().track("50000918", "entry", "", tabId + "#" + bean.id, "click")
                            }
                        }
                    }

                })
            }
        }
    }

    /**
     * Null content commits nothing and records no event.
     */
    private fun commitText(content: String?,id: String) {
        content?.let {
            // Text goes to the current input connection of the running IME service instance.
            MiYuIMEService.getInstance().commitText(MiYuIMEService.getInstance().currentInputConnection,it)
            if (KeyBoardPopupWindowManager.getInstance().isBlossomTxtPopShown()) {
                EventTracker.getInstance().track("50000911", "entry", "", id, "click")
            } else {
                EventTracker.getInstance().track("50000919", "entry", "", tabId + "#" + id, "click")
            }
        }
    }


    /**
     * The views are looked up once per holder and reused on every bind.
     */
    inner class BlossomTxtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentView: TextView? = null
        var vipIcon: ImageView? = null
        init {
            contentView = itemView.findViewById(R.id.tv_blossom_item_content)
            vipIcon = itemView.findViewById(R.id.iv_blossom_item_right)
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(v: View, position: Int)
        /**
         * Receives the bean id as a string and the bean's type, which is 1 or any other non-zero
         * value.
         */
        fun openVip(id: String,type : Int)
    }
}
