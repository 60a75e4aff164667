/*
 * Binds phrase messages into a chat-style list, with each row showing the message text and an
 * avatar. Rows that are not answers align to the start with neutral styling, while answers align
 * to the end with colors from their group. Binding reads state the owner sets on the adapter
 * (phraseThemeBean, messageGroupBean and singleLine), so these should be assigned before data is
 * set or the list is refreshed. Tapping or long-pressing a row shows a PhraseGoChatDialog, copies
 * the text, caches it and records a tracking event.
 */
package com.ralberen.keyboard.adapter

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.dialog.PhraseGoChatDialog
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.Utils
import com.cyralin.llibrary.utils.cache.CacheHelper

class PhraseThemeMessageItemAdapter :BaseQuickAdapter<PhraseThemeDetailBean.MessageBean?, PhraseThemeMessageItemAdapter.ViewHolder>(R.layout.item_phrase_theme_message_text) {
    /**
     * Assigns singleLine before passing data to the base adapter, so the rows bound by this
     * refresh use the new mode; omitting the flag resets rows to multi-line.
     */
    fun setNewData(data: List<PhraseThemeDetailBean.MessageBean?>?, singleLine: Boolean = false) {
        this.singleLine = singleLine
        super.setNewData(data)
    }

    /**
     * Supplies type, prev_id and id for the tracking events.
     */
    var phraseThemeBean: PhraseThemeBean? =null
    /**
     * Supplies colorIndex for answer styling and categoryId for tracking.
     */
    var messageGroupBean: PhraseThemeDetailBean.GroupBean? =null
    var singleLine: Boolean = false
    override fun convert(holder: ViewHolder?, item: PhraseThemeDetailBean.MessageBean?) {
        if (holder == null || item == null) {
            return
        }
        // Without a group, answers fall back to color index 0.
        var colorIndex = messageGroupBean?.colorIndex ?: 0
        Log.e("xyz", "convert: $colorIndex >>> ${item.name}")
        holder.tv_message?.isSingleLine = singleLine
        holder.tv_message?.text = item.name
        // Both branches set background, text color and gravity, so a recycled holder never keeps
        // the styling of the other kind of row.
        if (!item.answer) {
            holder.iv_image?.let { ImageLoader.display(mContext,it,R.drawable.icon_default) }
            holder.tv_message?.setBackgroundResource(R.drawable.shape_phrase_message0_selector)
            holder.tv_message?.setTextColor(Utils.getAppContext().getColor(R.color.color_333333))
            (holder.iv_image?.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.START
            (holder.tv_message?.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.START
        } else {
            holder.iv_image?.let { ImageLoader.display(mContext,it,R.drawable.icon_default_r) }
            // The same index picks both the background drawable and the text color resource, so
            // the two stay matched for a group.
            holder.tv_message?.setBackgroundResource(CategoryColor.getBgDrawable(colorIndex))
            holder.tv_message?.setTextColor(Utils.getAppContext().getColor(CategoryColor.getColorRes(colorIndex)))
            (holder.iv_image?.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.END
            (holder.tv_message?.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.END
        }
        
        holder.root_layout?.setOnClickListener {
            // Maps theme type 1, 2 or 3 to a scene code; any other type, or a missing theme, gives
            // an empty string that is still passed to the tracker.
            var frontScene = when {
                phraseThemeBean?.type == 1 -> {
                    "80000118"
                }
                phraseThemeBean?.type == 2 -> {
                    "80000112"
                }
                phraseThemeBean?.type == 3 -> {
                    "80000134"
                }
                else -> {""}
            }

            PhraseGoChatDialog.Builder(mContext).create().show()
            // The dialog is shown even when the message has no name; only copying and caching are
            // skipped.
            if (item.name!=null) {
                Utils.copyToClipboard(item.name)
                // Stores the copied text in process-scoped cache under a fixed key.
                CacheHelper.putProcessString(
                    Utils.getContext(),
                    "Business_phrase_search_clipboard",
                    item.name
                )
            }
            EventTracker.getInstance().track(frontScene, "page",
                phraseThemeBean?.prev_id,
                phraseThemeBean?.id ,
                messageGroupBean?.categoryId,
                "click"
            )
        }
        // Repeats the click behavior for long presses; returning true consumes the event, so the
        // click listener does not also fire.
        holder.root_layout?.setOnLongClickListener {
            var frontScene = when {
                phraseThemeBean?.type == 1 -> {
                    "80000118"
                }
                phraseThemeBean?.type == 2 -> {
                    "80000112"
                }
                phraseThemeBean?.type == 3 -> {
                    "80000134"
                }
                else -> {""}
            }
            PhraseGoChatDialog.Builder(mContext).create().show()
            if (item.name!=null) {
                Utils.copyToClipboard(item.name)
                CacheHelper.putProcessString(
                    Utils.getContext(),
                    "Business_phrase_search_clipboard",
                    item.name
                )
            }
            EventTracker.getInstance().track(frontScene, "page",
                phraseThemeBean?.prev_id,
                phraseThemeBean?.id ,
                messageGroupBean?.categoryId,
                "click"
            )
            return@setOnLongClickListener true
        }
    }



    /**
     * Views are looked up once per holder and may be null if the layout lacks an id, which is why
     * binding uses safe calls throughout.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById(R.id.root_layout)
        var iv_image: ImageView? = itemView.findViewById(R.id.iv_image)
        var tv_message: TextView? = itemView.findViewById(R.id.tv_message)
    }
}
