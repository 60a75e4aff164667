/*
 * Shows the cloud phrases of one tab as a two-level picker: a list of second-level groups and a
 * second RecyclerView with the phrases of the chosen group. loadPhrase passes the tab set by
 * setTabData to CloudPhraseHelper, and the answer comes back through onLoadSuccess or onLoadError.
 * onLoadSuccess caches each group's phrases in dataMap by group id and opens the first group. Each
 * group selection goes through secondLevelClick, which picks the layout and, in one-key send mode,
 * trims the phrases with fillThirdLevelList. Lock state from updateLockState decides whether send
 * mode is refused with an unlock popup and reported back to parentWindow.
 */
package com.ralberen.keyboard.core

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseBean
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * 用来显示云短语的 layout
 *
 * @see QuickPhrasesPopupWindow
 */
class PhraseView(private val mContext: Context, val parentWindow: QuickPhrasesPopupWindow) : FrameLayout(mContext), CloudPhraseHelper.CloudPhraseLoadListener {
    private var secondLevelAdapter = SecondLevelPhraseAdapter(mContext)
    // 填充三级数据
    private val thirdLevelAdapter = ThirdLevelAdapter(mContext)
    private val secondLevelLayoutManager = LinearLayoutManager(mContext)
    private val thirdLayoutManager = LinearLayoutManager(mContext)
    private val gridManager = GridLayoutManager(mContext, 2)
    /**
     * Phrases of each second-level group keyed by group id, filled in onLoadSuccess and read on
     * every group selection; an unknown id yields an empty list.
     */
    private val dataMap: HashMap<String, List<PhraseBean.ThirdLevelBean>> = hashMapOf()
    private val loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_rotation)
    /**
     * Read once at construction, so the error text keeps the theme color that was current when the
     * view was built.
     */
    private val textColor = DrawableUtils.getKeyTextColor(ThemeManager.panelKeyTextColor)
    private var currentTab: AppCloudBean.EmojiTab? = null
    private var currentTabIsLocked = false
    /**
     * Whether the shown phrases are in one-key send mode; set from the selected group's lock flag
     * and possibly turned off again by fillThirdLevelList.
     */
    private var oneKeySendEnabled = false
    private var imeService: MiYuIMEService? = null

    private val secondLevelClick = object : SecondLevelPhraseAdapter.OnItemClickConfirm {
        override fun onConfirmItemClick(parentId: String, isLock: Boolean) {
            val data = dataMap[parentId] ?: arrayListOf()
            // Ends as the flag of the last phrase, since the loop overwrites it; an empty group
            // leaves it false. onLoadSuccess gives every phrase of a group the same flag.
            var isRandow = false
            for (out in data) {
                isRandow = out.isRandow()
            }

            val showList = arrayListOf<PhraseBean.ThirdLevelBean>()    // 过滤出五个的
            oneKeySendEnabled = isLock
            if (oneKeySendEnabled) {
                // The call only adds to showList, and it returns false when the group can't fill
                // the send layout, which turns send mode off.
                oneKeySendEnabled = fillThirdLevelList(data, isRandow, showList, parentId, oneKeySendEnabled)
            } else {
                showList.addAll(data)
            }

            if (isRandow) {
                // Two columns; in send mode the last item spans both, e.g. five items give a 2x2
                // block with the fifth alone on a full row.
                gridManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (oneKeySendEnabled && position == (showList.size - 1)) 2 else 1
                    }
                }
                val thirdLevelView = findViewById<RecyclerView>(R.id.quick_phrases_view_rv)
                thirdLevelView.layoutManager = gridManager
            } else {
                val thirdLevelView = findViewById<RecyclerView>(R.id.quick_phrases_view_rv)
                thirdLevelView.layoutManager = thirdLayoutManager
            }
            thirdLevelAdapter.setData(showList, isRandow, currentTab?.id, oneKeySendEnabled)
            thirdLevelAdapter.setIME(imeService)
            secondLevelAdapter.notifyDataSetChanged()
            // Send mode on a locked tab: show the unlock popup, pass false to setLockedPhrase
            // (currentTabIsLocked is true here) and tell the parent window that send mode is off.
            if (oneKeySendEnabled && currentTabIsLocked) {
                // 当前的tab 是加锁状态, 展示解锁的弹窗
                KeyBoardPopupWindowManager.getInstance().showUnlockWindow("全部解锁才能使用连发哦~")
                thirdLevelAdapter.setLockedPhrase(!currentTabIsLocked)
                parentWindow.refreshOneKeySendState(false)
            }
        }
    }

    init {
        LayoutInflater.from(mContext).inflate(R.layout.quick_phrases_view_layout, this)
        val secondLevelView = findViewById<RecyclerView>(R.id.rl_second_item)
        secondLevelView.layoutManager = secondLevelLayoutManager
        secondLevelView.adapter = secondLevelAdapter
        val thirdLevelView = findViewById<RecyclerView>(R.id.quick_phrases_view_rv)
        thirdLevelView.adapter = thirdLevelAdapter

        val dividerBar: View = findViewById(R.id.rv_divider)
        dividerBar.setBackgroundColor(DrawableUtils.adjustAlpha(20, ThemeManager.candidateColorCopy))
        secondLevelAdapter.setItemClickListener(secondLevelClick)
        // The spinner stops after ten repeats following its first run.
        loadingAnimation.repeatCount = 10
    }

    fun getMContext() = mContext

    fun setTabData(tab: AppCloudBean.EmojiTab) {
        this.currentTab = tab
    }

    fun setIME(imeService: MiYuIMEService?) {
        this.imeService = imeService
    }

    fun updateLockState(isCurrentTab: Boolean, isLock: Boolean) {
        this.currentTabIsLocked = isLock
        // Only the visible tab in send mode prompts to unlock; in every other case the adapter
        // just gets the new lock flag.
        if (isCurrentTab && oneKeySendEnabled && isLock) {
            parentWindow.refreshOneKeySendState(false)
            KeyBoardPopupWindowManager.getInstance().showUnlockWindow("全部解锁才能使用连发哦~")
        } else thirdLevelAdapter.setLockedPhrase(isLock)

    }

    fun loadPhrase() {
        // Loads once per view: a filled group list skips the request. post defers the spinner and
        // the request to the view's message queue.
        if (secondLevelAdapter.itemCount == 0) {
            post(object : Runnable {
                override fun run() {
                    showLoadingView()
                    CloudPhraseHelper.loadData(currentTab, "1", this@PhraseView)
                }
            })
        }
    }

    override fun onLoadSuccess(result: ArrayList<PhraseBean>?, type: String?) {
        // Results that StringUtils.isEmpty rejects show the error text instead of data.
        if (StringUtils.isEmpty(result)) {
            showErrorView("暂时还没有推荐内容哦，请稍后再来")
            return
        }
        hideLoadingView()

        findViewById<LinearLayout>(R.id.ll_data_content).apply {
            if (visibility == View.GONE) visibility = View.VISIBLE
        }

        // Groups reported as locked get is_lock "0"; map returns the same objects, so whatever
        // setIs_lock changes is on the beans cached below.
        result?.map {
            if (it.isLocked()) {
                it.setIs_lock("0")
            }
            it
        }?.let {
            // 缓存数据
            for (i in it) {
                for (out in i.getList()) {
                    // Each phrase is marked random when its group's suiji field is "1". That flag
                    // later selects the grid layout.
                    out.setRandow(i.getSuiji() == "1")
                }
                dataMap[i.getId()] = i.getList()
            }
            secondLevelAdapter.setData(ArrayList(it))
            // Opens the first group as if it were clicked, so phrases appear without user input.
            it[0].apply {
                secondLevelClick.onConfirmItemClick(this.getId(), this.isLocked())
            }
        }
    }

    override fun onLoadError() {
        showErrorView(StringUtils.getString(R.string.network_error))
    }

    /**
     * 隐藏加载中视图
     */
    private fun hideLoadingView() {
        // Failures while hiding are sent to BugTags and printed instead of being thrown.
        try {
            loadingAnimation.cancel()
            findViewById<ImageView>(R.id.iv_request_loading).clearAnimation()  //清除动画
            findViewById<ImageView>(R.id.iv_request_loading).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_request_loading_content).apply {
                if (visibility == View.VISIBLE) visibility = View.GONE
            }
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
            e.printStackTrace()
        }

    }


    private fun showLoadingView() {
        findViewById<RelativeLayout>(R.id.rl_request_loading_content).apply {
            if (visibility == View.GONE) visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_request_loading).apply {
            if (visibility == View.GONE) visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_net_work_error).apply {
            if (visibility == View.VISIBLE) visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_request_loading).startAnimation(loadingAnimation)
    }

    /**
     * 展示错误页面
     */
    private fun showErrorView(errorText: String?) {
        // Stops the spinner but re-shows its container, which also holds the error text.
        hideLoadingView()
        findViewById<RelativeLayout>(R.id.rl_request_loading_content).apply {
            if (visibility == View.GONE) visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_net_work_error).apply {
            if (visibility == View.GONE) visibility = View.VISIBLE
        }
        // A null text keeps the previous text. A non-null one is set with the theme color and the
        // typeface from FontUtils.
        errorText?.let {
            findViewById<TextView>(R.id.tv_net_work_error).setTextColor(textColor)
            findViewById<TextView>(R.id.tv_net_work_error).typeface = FontUtils.getTypeface(true)
            findViewById<TextView>(R.id.tv_net_work_error).text = errorText
        }
    }


    /**
     * 连发时只取前几项, 不足时补一个空项; 返回是否仍可连发
     */
    private fun fillThirdLevelList(data: List<PhraseBean.ThirdLevelBean>,
                                   isRandow: Boolean,
                                   showList: ArrayList<PhraseBean.ThirdLevelBean>,
                                   parentId: String,
                                   oneKeySendEnabled: Boolean
    ): Boolean {
        var stillEnabled = oneKeySendEnabled
        // Send mode needs five phrases in the random grid or four in the list. Longer groups keep
        // only the first ones, e.g. seven random phrases keep indices 0 to 4.
        if (data.size >= if (isRandow) 5 else 4) {
            showList.addAll(data.subList(0, if (isRandow) 5 else 4))
        } else {
            // A blank phrase carrying the group id pads a group that is exactly one short.
            val emptyBean = PhraseBean.ThirdLevelBean().apply {
                this.setPrev_id(parentId)
            }
            showList.addAll(data)

            // E.g. four random phrases become four plus the blank. Two random phrases are shown as
            // they are, and send mode is turned off.
            if (isRandow && data.size == 4) {
                showList.add(emptyBean)
            } else if (!isRandow && data.size == 3) {
                showList.add(emptyBean)
            } else stillEnabled = false

        }
        return stillEnabled
    }


}
