/*
 * Shows collected emoji themes as list items, each wrapped with a selection flag, and supports an
 * edit mode in which taps toggle selection. setData fills the internal list, getView binds each
 * row through a ViewHolder, and each row root stores its position in its tag so the adapter's
 * onClick can find the item. In edit mode each toggle posts event 23 saying whether every item is
 * now selected. deletePic removes the selected items, asks ImageStorageManager to remove each
 * collection and tracks each removal, then calls listener.updateView, so listener must be assigned
 * before deletePic runs.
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
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.CollectionCallback
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.text.StringUtils

class CollectionPopAdapter(private val activity: Activity) : BaseAdapter(), View.OnClickListener {
    private val addCollectionType = 1
    private val myCollectionType = 0

    var padding: Float = AppUtil.getAppContext().resources.getDimension(R.dimen.mine_collection_item_padding)
    /**
     * One quarter of the screen width after taking off 30dp and three paddings; for example a
     * 1080px screen at density 3 with padding 30px gives (1080 - 90 - 90) / 4 = 225.
     */
    private val width: Float = (ScreenUtils2.getScreenWidth(AppUtil.getContext()) - DensityUtils.dp2px(30) - padding * 3) / 4

    private val radius: Float = DensityUtils.dp2px(5).toFloat()

    /**
     * cornerRadii takes an x and a y radius for each of the four corners, so all eight values are
     * the same radius.
     */
    private val bgDrawable: GradientDrawable = GradientDrawable().apply {
        setStroke(DensityUtils.dp2px(0.5f), Color.parseColor("#EDEDED"))
        cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    }

    private var editMode = false

    fun isEditModel(): Boolean {
        return editMode
    }

    /**
     * Leaving edit mode clears every selection so the next edit session starts empty;
     * notifyDataSetChanged hides or shows the checkboxes again.
     */
    fun setEditModel(value: Boolean) {
        if (!value) {
            data.forEach { it.selected = false }
        }
        editMode = value
        notifyDataSetChanged()
    }

    var needShareIcon = true
    private val data: ArrayList<ThemeBeanWrapper> = ArrayList()
    lateinit var listener: CollectionCallback

    fun getData(): ArrayList<ThemeBeanWrapper> {
        return data
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    fun setData(list: ArrayList<ThemeBeanWrapper>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Uses joinToString's default ", " separator, so selected ids "a" and "b" give "a, b", and no
     * selection gives an empty string.
     */
    fun getDeleteId(): String {
        return data.filter { it.selected }.joinToString { it.sourceBean.id }
    }

    fun getDeleteCount(): Int {
        return data.filter { it.selected }.size
    }

    /**
     * Does nothing outside edit mode, so the selection cannot change while the checkboxes are
     * hidden.
     */
    fun selectAll(select: Boolean) {
        if (editMode) {
            data.forEach {
                it.selected = select
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * A recycled convertView reuses the holder stored in its tag, and only a fresh inflate creates
     * a new one.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.collectiion_pop_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = convertView?.tag as ViewHolder
        }
        holder.bind(data[position], position)
        return view!!
    }

    inner class ViewHolder(val view: View) {

        var item_root_view: ConstraintLayout = view.findViewById(R.id.item_root_view)
        var title: TextView = view.findViewById(R.id.title)
        var item_checkbox: ImageView = view.findViewById(R.id.item_checkbox)
        var des: TextView = view.findViewById(R.id.des)
        var id_iv_expression: ImageView = view.findViewById(R.id.id_iv_expression)

        /**
         * The checkbox shows only in edit mode. The row shows the emoji count and the first emoji
         * as its cover, and a path ending in ".gif" goes to the round GIF loader. A null or empty
         * emoji list falls back to the default text and drawable.
         */
        fun bind(data: ThemeBeanWrapper, position: Int) {

            item_root_view.layoutParams

            title.text = data.sourceBean.theme_name
            item_checkbox.visibility = if (isEditModel()) View.VISIBLE else View.GONE
            item_checkbox.isSelected = data.selected
            item_root_view.tag = position
            item_root_view.setOnClickListener(this@CollectionPopAdapter)
            var imagePath:String? = null
            val emojis = data.sourceBean.emojis
            if (emojis != null && emojis.isNotEmpty()) {
                des.text = "${emojis.size}个"
                imagePath = emojis[0].image
            } else {
                des.setText(R.string.mine_collection_des)
            }

            if (!imagePath.isNullOrEmpty()) {
                if (imagePath!!.endsWith(".gif")) {
                    ImageLoader.loadRoundGif(view.context, id_iv_expression, imagePath, radius.toInt())
                } else {
                    ImageLoader.loadRoundImage(view.context, id_iv_expression, imagePath, radius.toInt())
                }
            } else {
                id_iv_expression.setImageResource(R.drawable.mine_like_def_ic)
            }
        }

    }

    /**
     * Gives every item the same space on all four sides.
     */
    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.run {
                top = space
                right = space
                bottom = space
                left = space

                if (parent.getChildPosition(view) == 0) {
                    left = space
                }
            }
        }
    }

    override fun onClick(view: View?) {
        // Returns silently unless the tag is an Int position within the data.
        val position: Int = (view?.tag ?: return) as? Int ?: return
        if (position < 0 || count <= position) return
        if (editMode) {
            val collectionBean = data[position]
            collectionBean.selected = !collectionBean.selected
            // True only when the selected count equals the item count, for example 3 of 3.
            val allSelected = data.filter { it.selected }.size == count
            EventBroadcaster.getInstance().postEvent(23, allSelected)
            notifyDataSetChanged()
        }

    }

    /**
     * itemType defaults to 0, which getItemViewType maps to the collection row type.
     */
    class ThemeBeanWrapper(var sourceBean: EmojiCategoryBean.ThemeBean) {
        var selected = false
        var itemType = 0
    }

    /**
     * Removes through the iterator so the list can shrink during the loop. A type of 2 picks the
     * first tracking id, and any other value picks the second.
     */
    fun deletePic(type: Int) {
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (bean.selected) {
                iterator.remove()
                ImageStorageManager.getInstance().removeCollection(bean.sourceBean.id)
                EventTracker.getInstance().track(if (type == 2) "80000088" else "80000083", bean.sourceBean.lid, bean.sourceBean.id, "")
            }
        }

        notifyDataSetChanged()

        // listener is lateinit, so this throws if it was never set.
        listener.updateView()

    }

    /**
     * An itemType of 1 maps to the add-collection type. Any other itemType, an empty list or an
     * out-of-range position gives the collection type (0).
     */
    override fun getItemViewType(position: Int): Int {
        return if (!StringUtils.isEmpty(data) && position < data.size) {
            val bean = data[position]
            when (bean.itemType) {
                0 -> myCollectionType
                1 -> addCollectionType
                else -> myCollectionType
            }
        } else return myCollectionType

    }
}
