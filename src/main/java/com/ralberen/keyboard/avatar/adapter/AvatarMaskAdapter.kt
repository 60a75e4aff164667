/*
 * Shows a list of avatar masks and tracks a single selected one through lastSelected. A click
 * clears the previous selection's flag, sets the new one, redraws the whole list and notifies
 * onMaskChangeListener. convert draws each row's selection frame and loads the mask bitmap at a
 * fixed square size, storing it on the item for later use.
 */
package com.ralberen.keyboard.avatar.adapter

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.AvatarMaskBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.DensityUtils

class AvatarMaskAdapter() : BaseQuickAdapter<AvatarMaskBean, AvatarMaskAdapter.ViewHolder>(R.layout.item_avatar_mask) {

    /**
     * Computed once, on first bind, and used as both width and height of the loaded bitmap.
     */
    val maskSize: Int by lazy { DensityUtils.dp2px(104) }

    var onMaskChangeListener: OnMaskChangeListener? = null
    private var lastSelected: AvatarMaskBean? = null

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val resource = getItem(position)
                if (resource == null) {
                    return
                }
                // Clicking the already selected mask returns before any redraw or listener call.
                if(lastSelected == resource){
                    return
                }
                lastSelected?.isSelected = false
                resource.isSelected = true
                lastSelected = resource
                // The whole list is refreshed so the previously selected row loses its frame as
                // well.
                notifyDataSetChanged()
                onMaskChangeListener?.onMaskChange(position, resource)
            }
        })
    }

    override fun convert(helper: ViewHolder?, item: AvatarMaskBean?) {
        if (helper == null || item == null) return
        var resBg = R.drawable.bg_avatar_normal_board_radius_6
        var boardVisibility = View.GONE
        if (item.isSelected) {
            resBg = R.drawable.bg_avatar_selected_board_radius_6
            boardVisibility = View.VISIBLE
            // Adopts an item that arrives already flagged as selected, so a later click can unflag
            // it and findMask returns it.
            if (lastSelected == null) {
                lastSelected = item
            }
        }
        helper.iv_selected?.visibility = boardVisibility
        helper.iv_selected_board?.setImageResource(resBg)
        helper.iv_mask?.setTag(R.id.iv_mask, item)
        ImageLoader.load(mContext, item.resId, maskSize, maskSize, object: SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                // Cached on the item even when the view now shows another mask.
                item.maskImg = resource
                if (helper.iv_mask?.getTag(R.id.iv_mask) === item) {
                    helper.iv_mask?.setImageBitmap(resource)
                }
            }
        })
    }

    /**
     * Null until a mask is clicked or bound with isSelected set.
     */
    fun findMask(): AvatarMaskBean? {
        return lastSelected
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var iv_mask: ImageView? = null
        var iv_selected: View? = null
        var iv_selected_board: ImageView? = null

        init {
            iv_mask = itemView.findViewById(R.id.iv_mask)
            iv_selected = itemView.findViewById(R.id.iv_selected)
            iv_selected_board = itemView.findViewById(R.id.iv_selected_board)
        }
    }

    interface OnMaskChangeListener {
        fun onMaskChange(position: Int, current: AvatarMaskBean)
    }
}
