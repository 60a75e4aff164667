/*
 * Shows a grid of saved emoji collections in a RecyclerView and lets the user open, select or
 * delete them. setData fills the backing list of ThemeBeanWrapper items, and
 * MyCollectionViewHolder.bind draws each one and stores its position as the root view's tag. The
 * shared onClick reads that tag back, so bind must run before a click can be handled. The
 * isEditModel flag and each wrapper's selected flag are shared state: in edit mode clicks toggle
 * selection, otherwise they open the collection. deletePic removes entries from
 * ImageStorageManager, then refreshes the list and calls the listener, which must be assigned
 * before any delete.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.CollectionCallback
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.MineLikeMiYuAct
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.dialog.DeleteConfirmDialog
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.view.BaseViewHolder
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.text.StringUtils

class MineCollectionAdapter(private val activity: Activity, var type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    var padding: Float = AppUtil.getAppContext().resources.getDimension(R.dimen.mine_collection_item_padding)
    private val mWidth = ((ScreenUtils2.getScreenWidth(AppUtil.getContext()) - DensityUtils.dp2px(30) - padding * 3) / 4)
    private val mRadius = DensityUtils.dp2px(15).toFloat()
    private val mBgDrawable = GradientDrawable().apply {
        setStroke(DensityUtils.dp2px(0.5f), Color.parseColor("#EDEDED"))
        cornerRadii = FloatArray(8) { mRadius }
    }
    var needShareIcon = true
    private val mData = ArrayList<ThemeBeanWrapper>()
    /**
     * Must be assigned before deletePic runs, since deletePic calls updateView on it and reading
     * an unassigned lateinit throws.
     */
    lateinit var listener: CollectionCallback
    var isEditModel = false//是否处于编辑模型
        set(value) {
            // Leaving edit mode clears every selection before the redraw, so checkboxes shown on a
            // later entry into edit mode start unchecked.
            if (!value) {
                mData.forEach { it.selected = false }
            }
            field = value
            notifyDataSetChanged()
        }

    /**
     * 获取全局数据
     */
    fun getData(): ArrayList<ThemeBeanWrapper> = mData

    /**
     * 设置数据
     */
    fun setData(list: ArrayList<ThemeBeanWrapper>) {
        // The list is cleared and refilled in place rather than replaced, so the reference
        // returned by getData stays the same list.
        this.mData.clear()
        this.mData.addAll(list)
        notifyDataSetChanged()
    }

    fun getDeleteId(): String {
        // Builds a string of the selected ids using the default ", " separator; with ids a and b
        // selected the result is "a, b", and with none selected it is an empty string.
        return mData.filter { it.selected }.joinToString { it.sourceBean.id }
    }

    fun selectAll(select: Boolean) {
        // Outside edit mode the call does nothing, so select-all only changes selection while
        // checkboxes are visible.
        if (isEditModel) {
            mData.forEach { it.selected = select }
            notifyDataSetChanged()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_my, parent, false)
        return MyCollectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        if (!StringUtils.isEmpty(mData) && position < mData.size) {
            val itemType: Int = mData[position]
                    .itemType
            // Only an itemType equal to ITEM_MY_COLLECTION_TYPE is kept; any other value, for
            // example 5, is reported as ITEM_ADD_COLLECTION_TYPE (0).
            return if (itemType == ITEM_MY_COLLECTION_TYPE) ITEM_MY_COLLECTION_TYPE else ITEM_ADD_COLLECTION_TYPE
        }
        // An empty list or an out-of-range position falls back to the add type.
        return ITEM_ADD_COLLECTION_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every view holder comes from onCreateViewHolder as MyCollectionViewHolder, so the view
        // type does not change which layout is bound.
        if (holder is MineCollectionAdapter.MyCollectionViewHolder) {
            holder.bind(mData[position], position)
        }
    }

    override fun onClick(v: View?) {
        // The tag is the position written in bind; a click on a view with no Int tag returns at
        // once.
        var index = v?.tag as? Int ?: return
        val itemCount = itemCount
        if (index in 0 until itemCount) {
            if (isEditModel) {
                mData[index].selected = !mData[index].selected
                val selectList = mData.filter { it.selected }
                // All are selected only when the selected count equals the item count; with 3
                // items and 3 selected, true is posted, and with 2 selected, false.
                val isAll = selectList.size == itemCount
                EventBroadcaster.getInstance().postEvent(23, isAll)
                notifyDataSetChanged()
            } else {
                val themeBean = mData[index].sourceBean
                MineLikeMiYuAct.startWithTheme(activity, mData[index].sourceBean.id, mData[index].sourceBean.theme_name, themeBean, type)
            }
        }


    }

    // 传入空字符串时删除所有选中项，否则按传入的 id 删除
    fun deletePic(deleteData: String?) {
        // Only a non-null empty string takes this branch; a null or non-empty value goes to the
        // single-id delete below.
        if (deleteData?.isEmpty() == true) {
            // An explicit iterator is used so matching entries can be removed from mData while it
            // is being walked.
            val iterator = mData.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.selected) {
                    iterator.remove()
                    ImageStorageManager.getInstance().deleteCollection(next.sourceBean.id)
                }
            }
        } else {
            // In this branch only the storage entry is deleted; mData is not changed here.
            ImageStorageManager.getInstance().deleteCollection(deleteData)
        }
        notifyDataSetChanged()
        this.listener.updateView()
    }


    /**
     * 静态数据
     */
    companion object {
        val ITEM_ADD_COLLECTION_TYPE = 0//添加收藏
        val ITEM_MY_COLLECTION_TYPE = 1//我的收藏
    }

    /**
     * Binding runs in full on every call because views are recycled: visibility, text and image
     * are all reset, not only changed.
     */
    inner class MyCollectionViewHolder(item: View) : BaseViewHolder<ThemeBeanWrapper>(item) {
        override fun bind(data: ThemeBeanWrapper, position: Int) {
            itemView.findViewById<TextView>(R.id.title).text = data.sourceBean.theme_name
            itemView.findViewById<ImageView>(R.id.item_checkbox).visibility = if (isEditModel) {
                View.VISIBLE
            } else {
                View.GONE
            }
            itemView.findViewById<ImageView>(R.id.item_checkbox).isSelected = data.selected
            // Storing the position here lets the single shared onClick tell which row was tapped.
            itemView.findViewById<ConstraintLayout>(R.id.item_root_view).tag = position
            itemView.findViewById<ConstraintLayout>(R.id.item_root_view).setOnClickListener(this@MineCollectionAdapter)
            itemView.findViewById<ConstraintLayout>(R.id.item_root_view).setOnLongClickListener {
                // A long press asks before deleting just this item's id, whether or not edit mode
                // is on.
                showWaringDialog(data.sourceBean.id)
                true
            }
            itemView.findViewById<TextView>(R.id.add).setOnClickListener {
                toEmoji()
            }
            val emojis = data.sourceBean.emojis
            var image: String? = null
            // A null or empty emoji list shows the empty-collection text and the add button, and
            // only my-collection items keep a cover image; other items stay null and get the
            // default drawable.
            if (emojis == null || emojis.isEmpty()) {
                itemView.findViewById<TextView>(R.id.des).setText(R.string.mine_collection_des)
                itemView.findViewById<TextView>(R.id.add).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.like_into).visibility = View.GONE
                if (data.itemType == ITEM_MY_COLLECTION_TYPE) {
                    image = data.sourceBean.image
                }
            } else {
                itemView.findViewById<TextView>(R.id.add).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.like_into).visibility = View.VISIBLE
                (itemView.findViewById(R.id.des) as TextView).text = emojis.size.toString() + "个"
                // My-collection items use the theme's own image, while other items use the first
                // emoji as their cover.
                image = if (data.itemType == ITEM_MY_COLLECTION_TYPE) {
                    data.sourceBean.image
                } else {
                    emojis[0].image
                }
            }
            if (image != null && image!!.isNotEmpty()) {
                // Choosing the loader by the ".gif" suffix lets animated images play; any other
                // non-empty path loads as a still image, both with corners rounded to mRadius.
                if (image!!.endsWith(".gif")) {
                    ImageLoader.loadGifWithRadius(itemView.context, itemView.findViewById<ImageView>(R.id.id_iv_expression), image, mRadius.toInt())
                } else {
                    ImageLoader.loadImageWithRadius(itemView.context, itemView.findViewById<ImageView>(R.id.id_iv_expression), image, mRadius.toInt())
                }
            } else {
                itemView.findViewById<ImageView>(R.id.id_iv_expression)?.setImageResource(R.drawable.mine_like_def_ic)
            }

        }
    }

    private fun toEmoji() {
        SettingMiYuAct.startDirectSettingActivity(activity, 8, 0, -1, "")
    }

    fun showWaringDialog(deleteData: String?) {
        DeleteConfirmDialog.show(activity, StringUtils.getString(R.string.str_gif_collection_delete), object : DeleteConfirmDialog.ConfirmListener {
            // Confirm only records a tracking event; no delete happens on this path.
            override fun onConfirm() {
                EventTracker.getInstance().track("50001020", "page", "", "", "close")
            }

            override fun onCancel() {
                // Deletion runs from the onCancel callback, through deletePic with the
                // long-pressed id.
                deletePic(deleteData)
                EventTracker.getInstance().track("50001020", "page", "", "", "click")
            }
        }).show()
        EventTracker.getInstance().track("50001020", "page", "", "", "show")
    }

    /**
     * New wrappers default to the add type and start unselected.
     */
    class ThemeBeanWrapper(var sourceBean: EmojiCategoryBean.ThemeBean, var itemType: Int = ITEM_ADD_COLLECTION_TYPE) {
        var selected = false
    }

    class SpacesItemDecoration internal constructor(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: RecyclerView.State) {
            outRect.top = space
            outRect.right = space
            outRect.bottom = space
            outRect.left = space
            // Every side already gets the full space above, so the first item ends up with the
            // same left inset as the others.
            if (parent.getChildPosition(view) == 0) {
                outRect.left = space
            }
        }
    }
}
