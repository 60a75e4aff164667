/*
 * Binds ranked emoji theme beans to rows showing rank, image, name, download count and an add
 * button whose look follows each bean's isAdd flag. setNewData and updateType refresh isAdd from
 * ImageStorageManager and then redraw. convert sends row taps to a detail screen and progress-bar
 * taps to AddThemeClickListener. That listener stores the theme, posts event 32, requests
 * ADD_THEME and runs the bar animation. After the bar's duration it sets isAdd and redraws, and it
 * cancels that delayed step if a FragmentActivity context is destroyed.
 */
package com.ralberen.keyboard.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.activity.ExpressionTricksDetailMiYuAct
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.util.MainHandler
import com.ralberen.keyboard.view.AnimProgressBar
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.AppUtil

class ExpressionRankAdapter(var context: Context?, var id: String?) : BaseQuickAdapter<EmojiCategoryBean.ThemeBean, ExpressionRankAdapter.ViewHolder>(R.layout.item_expression_rank) {

    /**
     * isAdd is recomputed for every incoming bean, so the flag reflects local storage rather than
     * the incoming value; a null list goes straight to super.
     */
    override fun setNewData(data: MutableList<EmojiCategoryBean.ThemeBean>?) {
        data?.forEach {
            it?.isAdd = (ImageStorageManager.getInstance().isThemeAdded(it?.id))
        }
        super.setNewData(data)
    }

    /**
     * Only the first bean whose id equals themeId is refreshed; if none matches, nothing is
     * redrawn.
     */
    fun updateType(themeId: String?) {
        val currentItem = data.find { themeId == it?.id }
        currentItem?.let {
            it.isAdd = (ImageStorageManager.getInstance().isThemeAdded(it.id))
            notifyDataSetChanged()
        }
    }


    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder?, mThemeBean: EmojiCategoryBean.ThemeBean?) {
        if (holder != null && mThemeBean != null) {
            // Only adapter position 1 gets the rounded-top background; every other position is set
            // to plain white, which also clears a background left on a reused holder.
            if (holder.adapterPosition == 1) {
                holder.itemView.setBackgroundResource(R.drawable.bg_white_radius_top_10)
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE)
            }
            holder.tv_rank?.text = mThemeBean.weight
            holder.iv_emoji?.let { view ->
                ImageLoader.load(context, view, mThemeBean.image, R.drawable.gif_default_for_candidate)
            }
            holder.tv_name?.text = mThemeBean.theme_name
            holder.tv_download_number?.text = "下载量：" + mThemeBean.download
            // Progress and label are reset before the isAdd branch because holders are reused and
            // would otherwise show another row's state.
            holder.progress_bar?.setProgress(0)
            holder.tv_progress?.text = "添加"
            holder.tv_progress?.setTextColor(AppUtil.getAppContext().resources.getColor(if (mThemeBean.isAdd) R.color.color_D7D7D7 else R.color.color_8B786A))
            // The tag records this row's layout position on the bar at bind time.
            holder.progress_bar?.setTag(R.id.tag_progress_bar_position, holder.layoutPosition)
            holder.root_layout?.setOnClickListener {
                EventTracker.getInstance().track("80000052", "entry",
                        id, mThemeBean.id, "", "click", "")
                val ctx = context
                // The detail screen opens only for an Activity context; otherwise the tap is only
                // tracked.
                if (ctx is Activity) {
                    ExpressionTricksDetailMiYuAct.start(ctx, mThemeBean, "1", id)
                }
            }
            holder.progress_bar?.setSelected(mThemeBean.isAdd)
            // Added rows lose both background and compound drawables; unadded rows get the add
            // background.
            if (mThemeBean.isAdd) {
                holder.tv_progress?.background = null
                holder.tv_progress?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                holder.tv_progress?.setBackgroundResource(R.drawable.mine_like_add_bg)
            }
            holder.tv_progress?.text = if (mThemeBean.isAdd) "已添加" else "添加"
            holder.progress_bar?.setPosition(holder.layoutPosition)
            // A fresh listener tied to this holder and bean is attached on every bind.
            holder.progress_bar?.setOnClickListener(AddThemeClickListener(holder, mThemeBean))
        }
    }

    /**
     * Handles one add tap for one row: it updates local state first, then the network, then the
     * delayed visual update.
     */
    inner class AddThemeClickListener(private val holder: ViewHolder, private val bean: EmojiCategoryBean.ThemeBean) : View.OnClickListener {
        override fun onClick(v: View) {
            // This runs before the duplicate check, so tapping an already-added theme still clears
            // the label background.
            holder.tv_progress?.background = null

            EventTracker.getInstance().track("80000051",
                    id, bean.id, "")
            // The guard reads storage, not bean.isAdd, so a second tap during the animation
            // returns here, because addTheme has already run.
            if (ImageStorageManager.getInstance().isThemeAdded(bean.id)) {
                return
            }
            ImageStorageManager.getInstance().addTheme(bean)
            EventBroadcaster.getInstance().postEvent(32, bean.id)
            // 网络请求
            HttpManager.request(ApiUrls.ADD_THEME,
                    mapOf("theme_id" to bean.id),
                    object : HttpCallback<EmojiCategoryBean.ThemeBean>() {
                        override fun onSuccess(result: EmojiCategoryBean.ThemeBean?) {
                            ImageStorageManager.getInstance().addTheme(result)
                        }

                        // On failure nothing is undone: the theme stays stored and the row is
                        // still marked added after the delay.
                        override fun onFailure(code: String, message: String) {
                        }
                    })

            holder.progress_bar?.startProgressAnimation()
            // Marks the item as added once the progress animation has run
            val markAdded = Runnable {
                bean.isAdd = true
                // The whole list is redrawn, so the tapped row refreshes wherever it now sits,
                // even if its holder has been reused for another row.
                notifyDataSetChanged()
            }
            // The delay equals the bar's duration, or 0 when the bar is null. With a 0 delay the
            // runnable is still posted and runs on a later pass of the main loop.
            MainHandler.getInstance().postDelayed(markAdded, holder.progress_bar?.duration ?: 0L)
            (context as? FragmentActivity)?.lifecycle?.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    MainHandler.getInstance().removeCallbacks(markAdded)
                }
            })
        }
    }

    /**
     * Views are looked up once per holder and may be null, which is why every use goes through
     * safe calls.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById(R.id.root_layout)
        var tv_rank: TextView? = itemView.findViewById(R.id.tv_rank)
        var iv_emoji: ImageView? = itemView.findViewById(R.id.iv_emoji)
        var tv_name: TextView? = itemView.findViewById(R.id.tv_name)
        var tv_download_number: TextView? = itemView.findViewById(R.id.tv_download_number)
        var progress_bar: AnimProgressBar? = itemView.findViewById(com.ralberen.biz.R.id.progress_bar)
        var tv_progress: TextView? = itemView.findViewById(com.ralberen.biz.R.id.tv_progress)
    }
}
