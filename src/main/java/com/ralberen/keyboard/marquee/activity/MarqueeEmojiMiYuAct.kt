/*
 * Lists marquee emoji in a three-column grid under a styled white action bar, and opens
 * MarqueeEmojiDetailMiYuAct with the tapped item's url. Data comes asynchronously from
 * MarqueeDataHelper.loadData("img"). The callback copies it into dataList and hands it to the
 * adapter. dataList is the item decoration's only source for each position's type, so both lists
 * must hold the same items in the same order for spacing to match the rows. Page shows and item
 * clicks are reported to EventTracker.
 */
package com.ralberen.keyboard.marquee.activity

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.MarqueeConstants
import com.ralberen.keyboard.core.MarqueeDataHelper
import com.ralberen.keyboard.core.MarqueeEmojiBean
import com.ralberen.keyboard.core.MarqueeUploadBean
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.marquee.adapter.MarqueeEmojiAdapter
import com.cyralin.llibrary.utils.AppUtil

class MarqueeEmojiMiYuAct : BaseActivity() {

    private var dataHelper: MarqueeDataHelper = MarqueeDataHelper()
    private val dataList: ArrayList<MarqueeEmojiBean> = arrayListOf()
    /**
     * Created with type MARQUEE_SPLIT; its emojiUrl is overwritten with the url of each tapped
     * item.
     */
    private val uploadConfigBean: MarqueeUploadBean = MarqueeUploadBean().apply { type = MarqueeConstants.MARQUEE_SPLIT }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marquee_emoji)
        initView()
        // 发送埋点，弹幕新表情tab的展示
        EventTracker.getInstance().track("50000014", "page", "show")
    }

    private fun initView() {
        initActionbar(false, "表情")
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.white)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        updateBackImageScaleType(ImageView.ScaleType.CENTER)
        setActionbarBottomLineVisible(View.GONE)
        val viewSpace = findViewById<View>(R.id.view_top)
        // isTranslucentStatusBar returns true here, so the top spacer view is passed to
        // ScreenUtils2.setStatusBarPadding.
        ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), viewSpace)
        setActionbarBottomLineVisible(View.GONE)

        val showFrame = findViewById<FrameLayout>(R.id.ff_top)
        showFrame?.setBackgroundResource(R.color.white)

        val context: Context = this
        // A three-span grid; the same manager instance is also given to the adapter.
        val gridLayoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.cl_marquee_emoji).setLayoutManager(gridLayoutManager)
        val adapter = MarqueeEmojiAdapter(context, gridLayoutManager)
        findViewById<RecyclerView>(R.id.cl_marquee_emoji).setAdapter(adapter)
        adapter.setClickCallback(object : MarqueeEmojiAdapter.ItemEmojiItemClickListener {
            override fun onEmojiItemClick(data: MarqueeEmojiBean) {
                val intent = Intent(this@MarqueeEmojiMiYuAct, MarqueeEmojiDetailMiYuAct::class.java)
                // The item's url, not a name, is what is sent under the "url" extra.
                val name = data.url
                intent.putExtra("url", name)
                startActivity(intent)
                // 弹幕新表情tab入口：
                uploadConfigBean.emojiUrl = data.url
                // The click is tracked after the detail activity is started, with the item's url
                // as one of the event arguments.
                EventTracker.getInstance().track("50000015",
                        "entry", "", data.url, "click")
            }
        })

        findViewById<RecyclerView>(R.id.cl_marquee_emoji).addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    val paint = Paint()

                    init {
                        paint.color = Color.BLACK
                    }

                    // Items of the title type (except the first one) get extra top spacing
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        val position = parent.getChildAdapterPosition(view)
                        // A negative position means the view has no adapter position yet, so its
                        // offsets are left unchanged.
                        if (position < 0) return
                        val count = dataList.size
                        // Before loadData delivers, dataList is empty, so every item falls through
                        // here with no extra spacing.
                        if (count <= position) return
                        // Example: a title-type item at position 5 gets a 60px top offset, while
                        // position 0 never does, even when it is a title.
                        if (position != 0) {
                            if (dataList[position].type == MarqueeConstants.EMOJI_TITLE_TYPE) {
                                outRect.set(0, 60, 0, 0)
                            }
                        }
                    }

                    // Only delegates to the base class, so the black paint set up above is never
                    // used to draw anything.
                    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                        super.onDraw(c, parent, state)
                    }
                }
        )

        dataHelper.loadData("img", object : MarqueeDataHelper.DataCallback<MarqueeEmojiBean> {
            override fun onDataLoaded(data: ArrayList<MarqueeEmojiBean>) {
                // Guards against the callback arriving after the activity is destroyed, when the
                // adapter should no longer be updated.
                if (isDestroy()) return
                // dataList is cleared before refilling so repeated loads don't duplicate entries
                // and stay aligned with the adapter positions.
                dataList.clear()
                dataList.addAll(data)
                adapter.setData(data)
            }
        })
    }

}
