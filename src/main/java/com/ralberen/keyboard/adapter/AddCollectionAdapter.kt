/*
 * Shows the collections as a grid of rounded tiles inside a dialog and adds the emoji that
 * `GifBrowseMiYuAct` is showing to the collection the user taps. `setData` fills `data`, and
 * `ViewHolder.bind` draws each tile at a square size computed once in the constructor. The tile at
 * index 0 is always drawn as a create-collection button whatever its data holds; it closes the
 * dialog and opens `InsertCollectionNameDialog`. Each other tile stores its position as the icon's
 * tag and routes clicks to `onClick`, which saves the emoji, shows a toast and closes the same
 * dialog.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.activity.GifBrowseMiYuAct
import com.ralberen.keyboard.dialog.InsertCollectionNameDialog
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.view.BaseViewHolder
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils
import kotlinx.android.synthetic.main.item_browse_add_collection.*

class AddCollectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, View.OnClickListener {

    var padding: Float = 0f
    // Side length in pixels of each square icon. For example, with a 1080 px screen, a 30 dp
    // margin of 90 px at density 3 and a padding of 12 px, this is (1080 - 90 - 48) / 5 = 188.4,
    // which is drawn as 188.
    private val itemWidth: Float
    private val activity: Activity

    private var radius: Float = 0f
    // One drawable instance, with a thin grey border and 8 dp corners, is set as the background of
    // every icon.
    private val bgDrawable: GradientDrawable
    private lateinit var _dialog:Dialog

    val data = ArrayList<EmojiCategoryBean.ThemeBean>()

    // Gives every child the same `space` on all four sides, so gaps between tiles are twice
    // `space`.
    class GridSpacingDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: RecyclerView.State) {
            outRect.top = space
            outRect.right = space
            outRect.bottom = space
            outRect.left = space
            if (parent.getChildPosition(view) == 0) {
                outRect.left = space
            }
        }
    }

    fun getmDialog():Dialog{
        return _dialog;
    }

    fun setmDialog(dialog: Dialog) {
        _dialog = dialog
    }

    constructor(activity: Activity, dialog: Dialog) : super() {
        this.activity = activity;
        _dialog = dialog;
        // `itemWidth` below is derived from this padding, so the two must change together.
        padding = AppUtil.getAppContext().getResources().getDimension(R.dimen.mine_collection_item_padding)
        // five icons per row between a 30dp margin and four paddings
        itemWidth = (ScreenUtils2.getScreenWidth(AppUtil.getContext()) - DensityUtils.dp2px(30f) - 4 * padding) / 5

        radius = DensityUtils.dp2px(8f).toFloat()

        bgDrawable = GradientDrawable()
        bgDrawable.setStroke(DensityUtils.dp2px(0.5f), Color.parseColor("#EDEDED"))
        // Eight values because each corner takes an x and a y radius.
        bgDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    }

    fun setData(list: List<EmojiCategoryBean.ThemeBean>) {
        data.clear()
        data.addAll(list)
        // A full refresh, because the list is replaced wholesale and no per-item diff is kept.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return bindViewHolder(holder as ViewHolder, position)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_browse_add_collection, parent, false)
        return ViewHolder(v,_dialog)
    }



    override fun getItemCount(): Int {
        return data.size
    }

    fun bindViewHolder(holder: ViewHolder, position: Int) {
        val it = data[position]
        holder.bind(it, position)
    }

    override fun onClick(v: View?) {
        // Only tiles other than index 0 carry an `Int` tag. A click on a view without one is
        // ignored.
        val position = v?.getTag() as? Int ?: return

        // Guards against a stale tag after `setData` shrinks the list.
        if (position < 0 || itemCount <= position) return
        val item = data[position]
        // The cast requires the host activity to be `GifBrowseMiYuAct`; any other activity throws
        // here.
        val currentEmojiBean = (activity as GifBrowseMiYuAct).getCurrentBean()
        // A missing `tid` is filled with the target collection's id before saving.
        if (currentEmojiBean.tid == null || currentEmojiBean.tid.isEmpty()) {
            currentEmojiBean.tid = item.id
        }
        // A collection with no cover image takes the emoji's image as its cover.
        if (item.image == null || item.image.isEmpty()) {
            item.image = currentEmojiBean.image
        }


        // A false result is reported as the emoji already being in this collection.
        var isSuccess = ImageStorageManager.getInstance().addEmojiToCollection(item.id, currentEmojiBean)
        ToastUtils.show(if (isSuccess) "添加成功" else "您已添加此表情到该合集")
        // The dialog closes whether or not the add succeeded.
        _dialog.dismiss()
    }


    inner class ViewHolder(item: View, dialog: Dialog) : BaseViewHolder<EmojiCategoryBean.ThemeBean>(item) {
        private val icon: ImageView = item.findViewById(R.id.icon)
        private val title: TextView = item.findViewById(R.id.title)

        override fun bind(data: EmojiCategoryBean.ThemeBean, position: Int) {
            var head = ""

            var layoutParams = icon.layoutParams
            layoutParams.width = itemWidth.toInt()
            layoutParams.height = itemWidth.toInt()
            icon.layoutParams = layoutParams
            icon.background = bgDrawable

            // Index 0 ignores its bean and never sets a tag, so its clicks never reach `onClick`.
            if (position == 0) {
                icon.setImageResource(R.drawable.browse_add_item_add)

                title.text = "创建合集"
                icon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The dialog closes first so the name-entry dialog is not stacked on top
                        // of it.
                        getmDialog().dismiss()
                        InsertCollectionNameDialog.newInstance(activity).show()
                    }
                })

            } else {
                title.text = data.theme_name
                // `head` stays empty when the collection has no emojis. The first emoji's image
                // then serves as the tile picture.
                if (!StringUtils.isEmpty(data.emojis)) head = data.emojis[0].image

                icon.tag = position
                icon.setOnClickListener(this@AddCollectionAdapter)

                if (head == null) return

                // The GIF loader is chosen only by the `.gif` suffix. Every other path loads as a
                // still image with the same rounded corners.
                if (head.endsWith(".gif")) {
                    ImageLoader.loadRoundGif(itemView.context, icon, head, radius.toInt())
                } else {
                    ImageLoader.loadRoundImage(itemView.context, icon, head, radius.toInt())

                }

            }
        }
    }

}
