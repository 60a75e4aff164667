/*
 * A RecyclerView adapter that shows saved images as square, rounded tiles and offers an edit mode
 * for selecting and deleting them. setData fills the shared wrapper list, and bind sizes each
 * tile, shows or hides its checkbox and stores the row position in the image view's tag. onClick
 * reads that tag back and either toggles the row's selection or opens a browser screen. deletePic
 * removes the selected wrappers, updates storage, and calls updateViewListener once the list is
 * empty, so that listener must be set first.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.activity.GifBrowseMiYuAct
import com.ralberen.keyboard.emoji.bean.EmojiBean
import com.ralberen.keyboard.view.BaseViewHolder
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils

/**
 * type decides what onClick opens: 1 or 2 look up the theme by the row's themeId, 10 uses the
 * favorite emojis, and any other value opens nothing.
 */
class MineLikeAdapter(private val activity: Activity,  val type:Int) : RecyclerView.Adapter<MineLikeAdapter.MineLikeViewHolder>() ,View.OnClickListener{

    var needShareIcon = true
    private var editModel: Boolean = false
    /**
     * Side length in pixels of every square tile, computed once in init so that four tiles fit in
     * a row; with a 1080px screen, 90px for dp2px(30) and a padding of 30px it is (1080 - 90 - 90)
     * / 4 = 225.
     */
    private val width: Float
    private val radius: Float
    /**
     * A single drawable instance is set as the background of every tile container, so any change
     * to it shows on all tiles.
     */
    private val bgDrawable: GradientDrawable
    val data = ArrayList<EmojiBeanWrapper>()
    lateinit var updateViewListener:IUpdateViewListener
    var padding:Float = 0f


    fun isEditModel():Boolean{
        return editModel
    }
    /**
     * Leaving edit mode clears every selection so the next edit session starts empty, and the full
     * refresh shows or hides the checkboxes.
     */
    fun setEditModel(isEdit:Boolean){
        if (!isEdit){
            data.forEach {
                it.selected = false
            }
        }
        editModel = isEdit
        notifyDataSetChanged()
    }


    /**
     * Does nothing outside edit mode.
     */
    fun selectAll(isSelectAll:Boolean){
        if (editModel){
            data.forEach {
                it.selected = isSelectAll
            }
            notifyDataSetChanged()
        }
    }

    /**
     * The elements are copied into data, so the caller's list object itself is not kept.
     */
    fun setData(list:List<EmojiBeanWrapper>){
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Selected ids joined with the default ", " separator; ids "a" and "b" give "a, b", and no
     * selection gives an empty string.
     */
    fun getDeleteId():String{
        return data.filter{
            it.selected
        }.joinToString(transform = {
            it.sourceBean.id
        })
    }

    /**
     * Same as getDeleteId but for image paths.
     */
    fun getDeleteUrl():String{
        return data.filter{
            it.selected
        }.joinToString(transform = {
            it.sourceBean.image
        })
    }



    class EmojiBeanWrapper (var sourceBean:EmojiBean,var themeId:String ) {
        var selected: Boolean = false
        var itemType:Int = 0
    }


    init {
        padding = AppUtil.getAppContext().getResources().getDimension(R.dimen.mine_collection_item_padding)

        // 求宽度
        this.width = (ScreenUtils2.getScreenWidth(AppUtil.getContext()) - DensityUtils.dp2px(30) - padding * 3) / 4
        // 求圆角半径
        this.radius = DensityUtils.dp2px(5).toFloat()
        this.bgDrawable = GradientDrawable()
        // A 0.5dp light gray border, and eight radii because each of the four corners takes an x
        // and a y radius.
        bgDrawable.setStroke(DensityUtils.dp2px(0.5f), Color.parseColor("#EDEDED"))
        bgDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineLikeAdapter.MineLikeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_like, parent, false)

        return MineLikeViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(
            holder: MineLikeAdapter.MineLikeViewHolder, position: Int) {
        holder.bind(data[position],position)
    }


     /**
      * Puts space on all four sides of every item, so two neighbouring items end up twice the
      * space apart.
      */
     class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = space
            outRect.right = space
            outRect.bottom = space
            outRect.left = space

            // 注意是getChildPosition 而不是getChildAdapterPosition
            if (parent.getChildPosition(view) == 0) {
                outRect.left = this.space
            }
        }
    }


    inner class MineLikeViewHolder(item: View) : BaseViewHolder<EmojiBeanWrapper>(item) {

        /**
         * Runs on each rebind of a recycled holder, so each visible property is set again every
         * time instead of only when the view is created.
         */
        override fun bind(data: EmojiBeanWrapper, position: Int) {
            val container=itemView.findViewById<FrameLayout>(R.id.id_expression_item_container);
            val params = container.getLayoutParams();
            params.width = width.toInt()
            params.height = width.toInt()
            itemView.findViewById<FrameLayout>(R.id.id_expression_item_container).layoutParams = params
            itemView.findViewById<FrameLayout>(R.id.id_expression_item_container).background = bgDrawable

            val path = data.sourceBean.image
            itemView.findViewById<ImageView>(R.id.item_checkbox).visibility = if (isEditModel()) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.item_checkbox).isSelected = data.selected

            var itemIV = itemView.findViewById<ImageView>(R.id.id_iv_expression);
            // onClick reads this tag to find the row, and it is reset here because a recycled view
            // may still carry an older position.
            itemIV.tag = position
            itemView.findViewById<ImageView>(R.id.id_iv_expression).setOnClickListener(this@MineLikeAdapter)
            // A plain substring test, so a path such as "a.gif?x=1" also takes the GIF loader.
            if (path.contains(".gif")) {
                ImageLoader.loadRoundedGif(itemView.context, itemIV, path, radius.toInt())
            } else {
                ImageLoader.loadRoundedImage(itemView.context, itemView.findViewById<ImageView>(R.id.id_iv_expression), path, radius.toInt())
            }
        }
    }

    /**
     * Returns early when the view is null or its tag is not an Int; the bounds check below skips a
     * tag that still points past the end after items were removed.
     */
    override fun onClick(v: View?) {
        var position:Int = v?.let {
            if (it.tag is Int) it.tag as Int else null
        } ?: return

        if (position >= 0 && itemCount > position) {
            if (editModel){
                data[position].selected = !data[position].selected
                var selectedList = data.filter{
                    it.selected
                }
                // With three rows all selected, 3 == 3 gives true, and selecting one more or fewer
                // flips the value sent.
                var allSelected:Boolean = selectedList.size == itemCount

                // 全选
                EventBroadcaster.getInstance().postEvent(23,allSelected);
                notifyDataSetChanged()
            }else{
                // Stays null when type matches no branch or the theme is not found, and then no
                // screen is opened; the adapter position is passed as the start index into the
                // fetched list.
                var emojiBeans:MutableList<EmojiBean>? = null
                if (type == 1 || type == 2){
                    var themeBean = ImageStorageManager.getInstance().getTheme(data[position].themeId)
                    if (themeBean != null){
                        emojiBeans =  themeBean.emojis
                    }
                }else if (type == 10){
                    emojiBeans= ImageStorageManager.getInstance().getFavoriteEmojis()
                }
                if (emojiBeans != null){
                    GifBrowseMiYuAct.gotoGifBrowse(activity, emojiBeans, position, "my_$type",data[position].sourceBean.category_id)
                }

            }

        }
    }


    /**
     * When isDeleteCollection is true each selected image is deleted from storage, otherwise it is
     * replaced within themeId; the iterator allows removing items while looping, and each removal
     * is tracked with one of two event codes.
     */
    fun deletePic(themeId:String?,isDeleteCollection:Boolean){
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next()
            if (value.selected){
                if (isDeleteCollection){
                    ImageStorageManager.getInstance().deleteImage(value.sourceBean.image)
                }else{
                    ImageStorageManager.getInstance().replaceImage(themeId,value.sourceBean.image)
                }
                iterator.remove()
                EventTracker.getInstance().track(if (isDeleteCollection) {
                    "80000081"
                }
                else {
                    "80000090"
                },value.sourceBean.category_id,value.sourceBean.tid,value.sourceBean.id)
            }
        }
        // A single full refresh after all removals rather than one per removed item.
        notifyDataSetChanged()
        // updateViewListener is lateinit and is only read here, so it must be assigned before a deletion
        // can empty the list.
        if (data.isEmpty()){
            updateViewListener.showEmptyView()
        }
    }

    interface IUpdateViewListener {
         fun showEmptyView()
    }



}
