/*
 * Shows a keyboard popup's phrase picker, with a category list in rl_second_item and a phrase list
 * in quick_phrases_view_rv. setTabData must be called before loadPhrase. loadPhrase fetches the
 * data once through WxEmojiHelper, which reports back through onLoadSuccess or onLoadError. On
 * success, phrases are cached per category id, and the first category is chosen through the same
 * handler that category taps use. That handler builds the visible phrase list, either in full or
 * as a fixed-size one-key send set, and hands it to the phrase adapter with the tab and the lock
 * state.
 */
package com.ralberen.keyboard.core

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.WechatExpressionBean
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.text.StringUtils
import java.util.ArrayList
import java.util.HashMap

class WxPhraseView(val mContext: Context, val parentWindow: WxEmojiPopupWindow) : FrameLayout(mContext), WxEmojiHelper.CloudPhraseLoadListener {
    private var tabData: WechatExpressionBean? = null
    private val secondLevelAdapter: WxSecondLevelAdapter
    private val thirdLevelAdapter: EmojiThirdLevelAdapter //快捷语
    /**
     * Read by WxPhraseSpanSizeLookup to let the last item span both columns; the click handler
     * sets it from confirm, and appendPhrases can turn it back off.
     */
    internal var oneKeySend = false
    /**
     * Phrases per category id, filled in onLoadSuccess; a repeated id keeps the later list, and an
     * unknown key gives an empty list in the click handler.
     */
    private var dataMap: HashMap<String, List<WechatExpressionBean.DatalistDTO>> =
        HashMap<String, List<WechatExpressionBean.DatalistDTO>>()
    private var imeService: MiYuIMEService? = null
    private val secondLevelLayoutManager: LinearLayoutManager
    private val gridManager: GridLayoutManager
    private val thirdLayoutManager: LinearLayoutManager

    private val loadingAnimation: Animation
    private val textColor: Int
    /**
     * Lock state from the last updateOneKeySendAllState call, checked again after each category
     * selection.
     */
    private var currentTabLocked = false

    fun setTabData(tabData: WechatExpressionBean) {
        this.tabData = tabData
    }

    fun setIME(IME: MiYuIMEService?) {
        imeService = IME
    }

    /**
     * The parameter is the requested mode and this.oneKeySend the current one; only when both are
     * on and the tab is locked does the popup stop taking touches and show the unlock prompt,
     * otherwise the adapter just gets the lock flag.
     */
    fun updateOneKeySendAllState(oneKeySend: Boolean, locked: Boolean) {
        currentTabLocked = locked
        if (oneKeySend && this.oneKeySend && locked) {
            parentWindow.setTouchable(false)
            KeyBoardPopupWindowManager.getInstance().showUnlockWindow("全部解锁才能使用连发哦~")
        } else {
            thirdLevelAdapter.updateOneKeySendAllState(locked)
        }
    }

    fun loadPhrase() {
        // A non-empty category adapter means data is already loaded, so repeat calls do nothing;
        // tabData must already be set or the !! throws.
        if (secondLevelAdapter.itemCount != 0) return
        post {
            showLoadingView()
            WxEmojiHelper.loadData(tabData!!.id, "2", this@WxPhraseView)
        }
    }

    override fun onLoadSuccess(
        first: ArrayList<WechatExpressionBean>?,
        second: ArrayList<WechatExpressionBean>?
    ) {
        // An empty result shows the hint text in place of the lists.
        if (StringUtils.isEmpty(second)) {
            showErrorView("暂时还没有推荐内容哦，请稍后再来")
            return
        }
        hideLoadingView()
        if (findViewById<LinearLayout>(R.id.ll_data_content).visibility == GONE) {
            findViewById<LinearLayout>(R.id.ll_data_content).visibility = VISIBLE
        }
        val datalist: MutableList<WechatExpressionBean> =
            ArrayList<WechatExpressionBean>()
        // Caches each category's phrases by id so later category taps need no reload.
        for (datalistDTO in second!!) {
            datalist.add(datalistDTO)
            dataMap.put(datalistDTO.id, datalistDTO.datalist)
        }
        secondLevelAdapter.setData(second)
        // The first category is chosen with confirm false, so its phrases are first shown in full.
        val id: String = second.get(0).id
        secondLevelClick.onConfirmItemClick(id, false)
    }

    override fun onLoadError() {
        showErrorView(StringUtils.getString(R.string.network_error))
    }

    /**
     * Any exception from the view lookups is reported to BugTagsManager and printed instead of
     * propagating.
     */
    private fun hideLoadingView() {
        try {
            loadingAnimation.cancel()
            findViewById<ImageView>(R.id.iv_request_loading).clearAnimation()
            findViewById<ImageView>(R.id.iv_request_loading).visibility = GONE
            if (findViewById<RelativeLayout>(R.id.rl_request_loading_content)
                    .visibility == VISIBLE) {
                findViewById<RelativeLayout>(R.id.rl_request_loading_content).visibility = GONE
            }
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
            e.printStackTrace()
        }

    }

    private fun showLoadingView() {
        if (findViewById<RelativeLayout>(R.id.rl_request_loading_content)
                .visibility == GONE) {
            findViewById<RelativeLayout>(R.id.rl_request_loading_content).visibility = VISIBLE
        }
        if (findViewById<ImageView>(R.id.iv_request_loading).visibility == GONE) {
            findViewById<ImageView>(R.id.iv_request_loading).visibility = VISIBLE
        }
        // A new load hides the error text left over from an earlier failure.
        if (findViewById<TextView>(R.id.tv_net_work_error).visibility == VISIBLE) {
            findViewById<TextView>(R.id.tv_net_work_error).visibility = GONE
        }
        findViewById<ImageView>(R.id.iv_request_loading).startAnimation(loadingAnimation)
    }

    /**
     * hideLoadingView hides the container, so it is shown again here to hold the error text; text
     * and styling are set only for a non-null message, so null keeps the previous text.
     */
    private fun showErrorView(msg: String?) {
        hideLoadingView()
        if (findViewById<RelativeLayout>(R.id.rl_request_loading_content)
                .visibility == GONE) {
            findViewById<RelativeLayout>(R.id.rl_request_loading_content).visibility = VISIBLE
        }

        if (findViewById<TextView>(R.id.tv_net_work_error).visibility == GONE) {
            findViewById<TextView>(R.id.tv_net_work_error).visibility = VISIBLE
        }

        msg?.let {
            findViewById<TextView>(R.id.tv_net_work_error).setTextColor(textColor)
            findViewById<TextView>(R.id.tv_net_work_error).setTypeface(FontUtils.getTypeface(true))
            findViewById<TextView>(R.id.tv_net_work_error).text = msg
        }
    }

    /**
     * A getter, so each read builds a new handler; it keeps no state of its own and works through
     * this view's fields.
     */
    private val secondLevelClick get() = object : WxSecondLevelAdapter.OnItemClickConfirm {
        override fun onConfirmItemClick(key: String, confirm: Boolean) {
            val dataList =
                dataMap.get(key) ?: ArrayList<WechatExpressionBean.DatalistDTO>()
            val displayList = ArrayList<WechatExpressionBean.DatalistDTO>()
            oneKeySend = confirm
            // Example: with three phrases the list gets those three plus a placeholder and
            // oneKeySend stays true; with two, both phrases are still listed but appendPhrases
            // returns false and one-key send is dropped.
            if (oneKeySend) {
                oneKeySend = appendPhrases(dataList, false, displayList, key, oneKeySend)
            } else {
                displayList.addAll(dataList)
            }
            val view: RecyclerView = findViewById(R.id.quick_phrases_view_rv)
            view.setLayoutManager(thirdLayoutManager)
            thirdLevelAdapter.setData(displayList, false, tabData!!, key, oneKeySend)
            thirdLevelAdapter.setIME(imeService)
            secondLevelAdapter.notifyDataSetChanged()
            // One-key send on a locked tab shows the unlock prompt, passes false to the adapter
            // and keeps the popup touchable.
            if (oneKeySend && currentTabLocked) {
                KeyBoardPopupWindowManager.getInstance().showUnlockWindow("全部解锁才能使用连发哦~")
                thirdLevelAdapter.updateOneKeySendAllState(!currentTabLocked)
                parentWindow.setTouchable(true)
            }
            // Each selection starts the phrase list at the top.
            findViewById<RecyclerView>(R.id.quick_phrases_view_rv).scrollToPosition(0)
        }
    }

    // Fills the list with the first 4 (or 5) phrases, padding with a placeholder item when exactly
    // one is missing; returns false when the phrases are too few for that.
    private fun appendPhrases(
        originalList: List<WechatExpressionBean.DatalistDTO>,
        oneKeySendAll: Boolean,
        list: ArrayList<WechatExpressionBean.DatalistDTO>,
        key: String,
        oneKeySend: Boolean
    ): Boolean {
        // oneKeySendAll picks the target size, 5 when true and 4 when false; the click handler
        // passes false.
        if (originalList.size >= if (oneKeySendAll) 5 else 4) {
            list.addAll(originalList.subList(0, if (!oneKeySendAll) 4 else 5))
        } else {
            // The placeholder carries only the category key, in prev_id.
            val placeholder = WechatExpressionBean.DatalistDTO()
            placeholder.prev_id = key
            list.addAll(originalList)
            if (oneKeySendAll) {
                // list already holds every original phrase here, so a false return leaves them all
                // in the caller's list.
                if (originalList.size != 4) return false
                list.add(placeholder)
            } else {
                if (originalList.size != 3) return false
                list.add(placeholder)
            }
        }
        // On success the caller's flag comes back unchanged.
        return oneKeySend
    }

    /**
     * The adapters and layout managers are built before the layout is inflated and attached to its
     * RecyclerViews; the category click handler is set here, so taps and onLoadSuccess run the
     * same selection code.
     */
    init {
        secondLevelAdapter = WxSecondLevelAdapter(mContext);
        thirdLevelAdapter = EmojiThirdLevelAdapter(mContext);
        secondLevelLayoutManager = LinearLayoutManager(mContext);
        thirdLayoutManager = LinearLayoutManager(mContext);
        gridManager = GridLayoutManager(mContext, 2);
        loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_rotation)
        textColor = DrawableUtils.resolveColor(ThemeManager.panelKeyTextColor)
        LayoutInflater.from(mContext).inflate(R.layout.wxemoji_view_layout, this)
        findViewById<RecyclerView>(R.id.rl_second_item).layoutManager = secondLevelLayoutManager
        findViewById<RecyclerView>(R.id.rl_second_item).adapter = secondLevelAdapter
        findViewById<RecyclerView>(R.id.quick_phrases_view_rv).adapter = thirdLevelAdapter
        findViewById<View>(R.id.rv_divider).setBackgroundColor(DrawableUtils.withAlpha(20, ThemeManager.candidateColorCopy))
        secondLevelAdapter.setItemClickListener(secondLevelClick)
        // Ten repeats after the first run, so one showLoadingView plays the rotation eleven times
        // unless hideLoadingView cancels it.
        loadingAnimation.repeatCount = 10
    }
}
