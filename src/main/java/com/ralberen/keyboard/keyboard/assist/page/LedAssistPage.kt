/*
 * Shows an assist panel above the keyboard with five animated SVGA tiles. Each tile either opens a
 * barrage or marquee activity or opens an emoji grid in a popup. initView builds the panel, show
 * keeps the current text and starts the tile animations, and fold pauses them. expansion stores
 * the y offset and height that the emoji popup later reads when it is placed over the top
 * container. Emoji data loads into both the adapter and dataList, and the item decoration reads
 * dataList to space the emoji entries.
 */
package com.ralberen.keyboard.keyboard.assist.page

import com.ralberen.keyboard.core.LoginHelper
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow

import com.ralberen.keyboard.core.AssistPageManager
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LedFontHelper
import com.ralberen.keyboard.core.MarqueeConstants
import com.ralberen.keyboard.core.MarqueeDataHelper
import com.ralberen.keyboard.core.MarqueeEmojiBean
import com.ralberen.keyboard.core.MarqueeUploadBean
import com.ralberen.biz.utils.BizUtils
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.keyboard.assist.adapter.EmojiAdapter
import com.ralberen.keyboard.marquee.activity.BarrageSelfMiYuAct
import com.ralberen.keyboard.marquee.activity.DrawBarrageMiYuAct
import com.ralberen.keyboard.marquee.activity.MarqueeEmojiDetailMiYuAct
import com.ralberen.keyboard.marquee.activity.RollingBarrageMiYuAct
import com.ralberen.keyboard.marquee.activity.SplitBarrageMiYuAct
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl
import com.opensource.svgaplayer.SVGAImageView

/**
 * The String type argument is the text handed to show, which is forwarded to the barrage
 * activities.
 */
class LedAssistPage(context: Context) : AssistBasePage<String>(context), View.OnClickListener {

    private var fontHelper: LedFontHelper? = null
    private var typeface: Typeface? = null
    private var rootView: ConstraintLayout? = null
    /**
     * Set only by expansion and read by showEmojiPopWindow, so both stay 0 until expansion has run
     * and the popup would then get zero height at the top.
     */
    var popY = 0
    var popHeight = 0
    /**
     * A new PopupWindow replaces this field on each emoji-tile tap, and dismiss and the back
     * button close whichever one it currently holds.
     */
    private var assistPop :PopupWindow? = null
    private var repeatAnimation: ObjectAnimator? = null

    /**
     * Empty until show runs; three launchers send it as the "rolling_text" extra.
     */
    private var showText = ""

    override fun initView() {
        LayoutInflater.from(context).inflate(R.layout.page_assist_led, this, true)
        findViewById<SVGAImageView>(R.id.barrage_draw_tab).setOnClickListener(this)
        findViewById<SVGAImageView>(R.id.barrage_self_tab).setOnClickListener(this)
        findViewById<SVGAImageView>(R.id.rolling_main_tab).setOnClickListener(this)
        findViewById<SVGAImageView>(R.id.marquee_emoji_tab).setOnClickListener(this)
        findViewById<SVGAImageView>(R.id.marquee_split_banner).setOnClickListener(this)

        fontHelper = LedFontHelper()
        typeface = fontHelper?.getFontFace()
    }

    /**
     * Keeps the text before starting animations; calling show again after fold resumes the same
     * tiles.
     */
    override fun show(data: String) {
        showText = data
        findViewById<SVGAImageView>(R.id.barrage_draw_tab)?.startAnimation()
        findViewById<SVGAImageView>(R.id.barrage_self_tab)?.startAnimation()
        findViewById<SVGAImageView>(R.id.rolling_main_tab)?.startAnimation()
        findViewById<SVGAImageView>(R.id.marquee_emoji_tab)?.startAnimation()
        findViewById<SVGAImageView>(R.id.marquee_split_banner)?.startAnimation()
    }

    /**
     * Pauses rather than stops the tiles, so show can start them again without re-inflating the
     * layout.
     */
    override fun fold() {
        findViewById<SVGAImageView>(R.id.barrage_draw_tab)?.pauseAnimation()
        findViewById<SVGAImageView>(R.id.barrage_self_tab)?.pauseAnimation()
        findViewById<SVGAImageView>(R.id.rolling_main_tab)?.pauseAnimation()
        findViewById<SVGAImageView>(R.id.marquee_emoji_tab)?.pauseAnimation()
        findViewById<SVGAImageView>(R.id.marquee_split_banner)?.pauseAnimation()
    }

    /**
     * Makes the page fill the parent's width and wrap its content height, then records where the
     * popup area sits.
     */
    override fun expansion(y: Int, height: Int) {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        popY = y
        popHeight = height
    }

    override fun dismiss() {
        assistPop?.dismiss()
    }

    /**
     * Only the draw tab tears down the assist popup and closes the keyboard before launching. The
     * rolling and split tabs check login first; a guest instead sees the experience dialog, and
     * the launch happens only from its click callback.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.barrage_draw_tab -> {
                AssistPageManager.destroyAssitPop()
                MiYuIMEService.getInstance().closeKeyboard()
                goBarrageDrawActivity()
            }
            R.id.barrage_self_tab -> {
                goBarrageSelfActivity()
            }
            R.id.rolling_main_tab -> {
                if (!LoginHelper.isLogin()) {
                    MiYuIMEService.getInstance().logger.showImeUserExperienceDialog(MiYuIMEService.getInstance(), object : LatinIMEShadowImpl.ClickCallback {
                        override fun click() {
                            goRollingBarrageActivity()
                        }
                    }, "6")
                } else {
                    goRollingBarrageActivity()
                }
            }
            R.id.marquee_emoji_tab -> {
                showEmojiPopWindow()
            }
            R.id.marquee_split_banner -> {
                if (!LoginHelper.isLogin()) {
                    MiYuIMEService.getInstance().logger.showImeUserExperienceDialog(MiYuIMEService.getInstance(), object : LatinIMEShadowImpl.ClickCallback {
                        override fun click() {
                            goSplitBarrageActivity()
                        }
                    }, "6")
                } else {
                    goSplitBarrageActivity()
                }
            }

        }
    }


    /**
     * dataList mirrors what the adapter shows so the decoration can look up each position's type;
     * uploadConfig records the last emoji URL picked, typed as a split marquee.
     */
    private val dataHelper = MarqueeDataHelper()
    private val dataList = arrayListOf<MarqueeEmojiBean>()
    private val uploadConfig = MarqueeUploadBean().apply {
        type = MarqueeConstants.MARQUEE_SPLIT
    }

    private fun showEmojiPopWindow() {
        // The grid covers the assist popup expanded over the keyboard: expansion hands this page
        // that place (popY, popHeight).
        AssistPageManager.expansion()
        val popupView = LayoutInflater.from(MiYuIMEService.getInstance()).inflate(R.layout.layout_marquee_emoji, null)
        rootView = popupView as ConstraintLayout
        assistPop = PopupWindow(popupView)
        // With clipping off the popup may be placed at popY even where it would extend past the
        // window edges.
        assistPop!!.setClippingEnabled(false)
        initEmojiView(popupView)
        // Width is the first value from getScreenSize and height is the stored popHeight.
        assistPop!!.width = DrawableUtils.getScreenSize(MiYuIMEService.getInstance())[0]
        assistPop!!.height = popHeight
        // NO_GRAVITY makes x 0 and y popY absolute offsets for the popup window.
        assistPop!!.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.NO_GRAVITY, 0, popY)
    }

    private fun initEmojiView(view: ConstraintLayout) {
        val backButton = view.findViewById<ImageView>(R.id.back_main_menu)
        val rvMarquee = view.findViewById<RecyclerView>(R.id.rv_marquee)
        backButton.setOnClickListener {
            assistPop!!.dismiss()
        }
        // Four columns; the adapter also gets the layout manager.
        val gridLayoutManager = GridLayoutManager(context, 4)
        rvMarquee.layoutManager = gridLayoutManager
        val emojiAdapter = EmojiAdapter(context, gridLayoutManager)
        rvMarquee.adapter = emojiAdapter
        emojiAdapter.setOnItemClickListener(object : EmojiAdapter.OnItemClickListener {
            override fun onItemClick(data: MarqueeEmojiBean) {
                // FLAG_ACTIVITY_NEW_TASK is required because this page's context is not an
                // Activity; the popup is dismissed only after the launch.
                val intent = Intent(context, MarqueeEmojiDetailMiYuAct::class.java)
                intent.putExtra("url", data.url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                uploadConfig.also {
                    it.emojiUrl = data.url
                }
                assistPop?.dismiss()
            }
        })




        rvMarquee.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val paint = Paint().apply {
                color = Color.BLACK
            }

            // Adds top spacing above emoji-type entries, except for the first item
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                val size = dataList.size
                // Position is -1 for views not bound to an adapter position, and dataList is empty
                // until loading finishes, so those cases get no offset instead of an index error.
                if (childAdapterPosition < 0 || size <= childAdapterPosition) {
                    return
                }
                // Example: positions 0 and 3 both of EMOJI_CONTENT_TYPE give 0 and 60 px top
                // space, while a non-emoji entry at position 2 gets none.
                if (childAdapterPosition != 0) {
                    if (dataList[childAdapterPosition].type == MarqueeConstants.EMOJI_CONTENT_TYPE) {
                        outRect.set(0, 60, 0, 0)
                    }
                }
            }

            // Only delegates to the default; the decoration draws nothing itself.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
            }
        })
        // The key argument is empty. The callback updates both the mirror list and the adapter, so
        // the two have the same order.
        dataHelper.loadData("", object : MarqueeDataHelper.DataCallback<MarqueeEmojiBean> {
            override fun onDataLoaded(data: ArrayList<MarqueeEmojiBean>) {
                // Ignore results once the popup has been closed
                if (assistPop != null && !assistPop!!.isShowing) return
                // Clearing first keeps the same list object the decoration reads and avoids
                // duplicates if data arrives more than once.
                dataList.clear()
                dataList.addAll(data)
                emojiAdapter.setData(data)
            }

        })
    }


    private fun goBarrageDrawActivity() {
        // Logs an entry click before the launch, so the event is recorded even if the activity
        // fails to start.
        EventTracker.getInstance().track("", "entry", "shouhuidanmu", "1", "click")
        val intent = Intent(context, DrawBarrageMiYuAct::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("rolling_text", showText)
        context.startActivity(intent)
    }

    private fun goBarrageSelfActivity() {
        // Logs both a show and a click event for the same tap.
        EventTracker.getInstance().track("", "entry", "", "1", "show")
        EventTracker.getInstance().track("", "entry", "", "1", "click")
        val intent = Intent(context, BarrageSelfMiYuAct::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("rolling_text", showText)
        context.startActivity(intent)
    }

    private fun goRollingBarrageActivity() {
        EventTracker.getInstance().track("", "entry", "", "", "click")
        val intent = Intent(context, RollingBarrageMiYuAct::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("rolling_text", showText)
        context.startActivity(intent)
    }

    /**
     * Unlike the other launchers, no rolling_text extra is sent, so the split activity gets none
     * of showText.
     */
    private fun goSplitBarrageActivity() {
        EventTracker.getInstance().track("", "entry", "", "", "click")
        val intent = Intent(context, SplitBarrageMiYuAct::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

}
