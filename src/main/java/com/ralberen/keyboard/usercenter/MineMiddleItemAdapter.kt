/*
 * Shows a list of user-center entries, each with an icon, title and description, and reports show
 * and click events to EventTracker. setData replaces the backing list and refreshes it.
 * onCreateViewHolder inflates a row, and onBindViewHolder looks up the bean by position and binds
 * it. Each row's container keeps its bean as its tag and uses the adapter as its click listener,
 * so onClick reads the bean back, tracks the click, then passes it to the listener from
 * setOnMineItemClick. onPageShow and onPageHide start or stop one shared scale animation on the
 * holder held in mAnimationViewHolder.
 */
package com.ralberen.keyboard.usercenter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.usercenter.bean.MineItemDetailBean
import com.ralberen.keyboard.view.BaseViewHolder
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ContextUtils
import kotlinx.android.synthetic.main.adapter_mine_middle_item.view.*

class MineMiddleItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    // Views whose tag is missing or is not a MineItemDetailBean are ignored. The click is tracked
    // before the listener runs, so it is tracked even when no listener is set.
    override fun onClick(v: View?) {
        if (v?.tag == null) {
            return
        }
        if (v.tag !is MineItemDetailBean) {
            return
        }
        val data = v.tag as MineItemDetailBean
        EventTracker.getInstance().track(data.eventId, "entry", "", data.itemName, "click")
        mMineItemClickListener?.onMineItemClick(data)
    }

    interface MineItemDetailListener {
        fun onMineItemClick(data: MineItemDetailBean)
    }

    private var mMineItemClickListener: MineItemDetailListener? = null

    // setData copies the entries into this list, so later changes to the caller's list reach the
    // adapter only through another setData call.
    private val mDataList = ArrayList<MineItemDetailBean>()

    inner class MineItemViewHolder(override val containerView: View) : BaseViewHolder<MineItemDetailBean>(containerView) {
        override fun bind(data: MineItemDetailBean, position: Int) {
            containerView.iv_mine_item.apply {
                // Prefer the bundled drawable when no icon URL is given
                if (ViewUtils.isEmpty(data.iconUrl) && data.iconRes > 0) {
                    setImageResource(data.iconRes)
                } else {
                    // This branch also runs when iconUrl is empty and iconRes is 0 or below, and
                    // then the empty URL goes to ImageLoader.
                    ImageLoader.load(containerView.context, this, data.iconUrl)
                }
            }
            containerView.tv_mine_title.text = data.title
            containerView.tv_mine_desc.text = data.desc
            // onClick reads this tag back. It is overwritten on each bind, so a recycled row
            // reports the bean it now shows.
            containerView.cl_mine_item_container.tag = data
            containerView.cl_mine_item_container.setOnClickListener(this@MineMiddleItemAdapter)
            containerView.tv_exchange_tip.apply {
                visibility = View.GONE
            }
            containerView.view_over?.let { ViewUtils.bindOverlay(it, data.overlay) }
            // A show event fires on every bind, so scrolling a row back into view or calling
            // setData tracks it again.
            EventTracker.getInstance().track(data.eventId, "entry", "", data.itemName, "show")
        }

        fun startAnimation() {
            // Only a visible tip is animated. clearAnimation drops any running animation before
            // the shared one restarts.
            if (containerView.tv_exchange_tip.visibility != View.VISIBLE) {
                return
            }
            containerView.tv_exchange_tip.clearAnimation()
            containerView.tv_exchange_tip.startAnimation(mScaleAnim)
        }

        fun stopAnimation() {
            if (containerView.tv_exchange_tip.visibility != View.VISIBLE) {
                return
            }
            containerView.tv_exchange_tip.clearAnimation()
            // mScaleAnim is one instance shared by all holders, so cancelling it stops it wherever
            // it is attached.
            mScaleAnim.cancel()
        }
    }

    private var mAnimationViewHolder: MineItemViewHolder? = null

    // The animation is loaded once, on first use, from the context given by ContextUtils. REVERSE
    // with INFINITE repeats makes it grow and shrink back every 500 ms until it is cancelled.
    private val mScaleAnim: Animation by lazy {
        val anim = AnimationUtils.loadAnimation(ContextUtils.getContext(), R.anim.scale_exchange_tips)
        anim.apply {
            duration = 500L
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    // Every holder comes from createItemViewHolder, so the cast holds. viewType is not used to
    // choose a layout.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MineItemViewHolder).let { bindItem(it, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun onPageHide() {
        mAnimationViewHolder?.stopAnimation()
    }

    fun onPageShow() {
        mAnimationViewHolder?.startAnimation()
    }

    fun setData(list: ArrayList<MineItemDetailBean>) {
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnMineItemClick(listener: MineItemDetailListener?) {
        mMineItemClickListener = listener
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int) : MineItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_mine_middle_item, parent, false)
        return MineItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun bindItem(holder: MineItemViewHolder, position: Int) {
        // position must lie in 0 until mDataList.size, the range that getItemCount reports.
        val data = mDataList.get(position)
        holder.bind(data, position)
    }
}
