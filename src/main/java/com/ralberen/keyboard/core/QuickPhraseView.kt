/*
 * Shows cloud quick phrases in two lists: phrase groups, and the phrases of the selected group.
 * loadPhrase shows a spinner and asks CloudPhraseHelper for data with this view as listener;
 * onLoadSuccess caches each group's phrases in dataMap by group id, fills the group adapter and
 * selects the first group. Selecting a group runs mSecondLevelClick, which reads dataMap, trims
 * the list when one-key-send is on, and picks a two-column grid or a linear layout. Lock state
 * arrives through updateLockState, and the parent popup page is told when one-key-send is
 * switched.
 */
package com.ralberen.keyboard.core

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseBean
import com.ralberen.keyboard.keyboard.assist.page.QuickPhrasesPopupPage
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.text.StringUtils
import kotlinx.android.synthetic.main.quick_phrases_view_layout.view.*

@SuppressLint("ViewConstructor")
class QuickPhraseView(val mContext: Context, val parentWindow: QuickPhrasesPopupPage) : FrameLayout(mContext), CloudPhraseHelper.CloudPhraseLoadListener {

    override fun onLoadSuccess(list: ArrayList<PhraseBean>?, type: String?) {
        // A null or empty result is shown as the error text in place of the lists, so the code
        // below can assume at least one group.
        if (StringUtils.isEmpty(list)) {
            showErrorView("暂时还没有推荐内容哦，请稍后再来")
            return
        } else {
            hideLoadingView()
        }
        if (ll_data_content.visibility == View.GONE) {
            ll_data_content.visibility = View.VISIBLE
        }
        val spList = ArrayList<PhraseBean>()
        for (phraseBean in list!!) {
            if (phraseBean.isLocked) {
                phraseBean.is_lock = "0"
            }
            spList.add(phraseBean)
            // Every phrase copies its group's suiji flag, so all phrases in one group agree on
            // random mode.
            for (bean in phraseBean.list) {
                bean.isRandow = phraseBean.suiji == "1"
            }
            dataMap[phraseBean.id] = phraseBean.list
        }
        secondLevelAdapter.setData(list)
        val first = list[0]
        // Selects the first group at once so the phrase list is filled without a tap, passing the
        // group's locked flag as the second argument.
        mSecondLevelClick.onConfirmItemClick(first.id, first.isLocked)
    }

    override fun onLoadError() {
        showErrorView(StringUtils.getString(R.string.network_error))
    }


    private var imeService: MiYuIMEService? = null
    private var secondLevelAdapter = SecondLevelPhraseAdapter(mContext)
    private val thirdLevelAdapter = ThirdLevelAdapter(mContext)
    private val secondLinearLayoutManager = LinearLayoutManager(mContext)
    private val thirdLinearLayoutManager = LinearLayoutManager(mContext)
    private val gridManager: GridLayoutManager = GridLayoutManager(mContext, 2)
    // Group id to that group's phrases; written only in onLoadSuccess and read on each group
    // selection, where an unknown id gives an empty list.
    private val dataMap: HashMap<String, List<PhraseBean.ThirdLevelBean>> = HashMap()
    private var tab: AppCloudBean.EmojiTab? = null
    private val loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_rotation)
    private val textColor = DrawableUtils.getThemeColor(ThemeManager.panelKeyTextColor)
    private var currentTabIsLocked = false//当前是否是锁定状态
    // Reset on each group selection and possibly cleared by fillVisibleItems; the span lookup
    // reads it at layout time.
    private var oneKeySend = false//是否一键连发

    private val mSecondLevelClick = object : SecondLevelPhraseAdapter.OnItemClickConfirm {
        override fun onConfirmItemClick(id: String, is_one_key_send: Boolean) {
            val data = dataMap[id] ?: ArrayList()
            var isRandow = false
            // Ends with the last phrase's flag, which equals the group's flag because of
            // onLoadSuccess; an empty group gives false.
            for (bean in data) {
                isRandow = bean.isRandow
            }
            val showList = ArrayList<PhraseBean.ThirdLevelBean>()
            oneKeySend = is_one_key_send
            if (oneKeySend) {
                oneKeySend = fillVisibleItems(data, isRandow, showList, id, oneKeySend)
            } else {
                showList.addAll(data)
            }
            if (isRandow) {
                gridManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // In the two-column grid the last item spans both columns while
                        // one-key-send is on; with five items that gives rows of 2, 2 and one
                        // full-width row.
                        if (oneKeySend && position == showList.size - 1){
                            return 2
                        }
                        return 1
                    }
                }
                quick_phrases_view_rv.layoutManager = gridManager
            } else {
                quick_phrases_view_rv.layoutManager = thirdLinearLayoutManager
            }
            thirdLevelAdapter.setData(showList, isRandow, tab?.id, oneKeySend)
            thirdLevelAdapter.setIME(imeService)
            secondLevelAdapter.notifyDataSetChanged()
            // A locked tab in one-key-send mode raises the unlock prompt, passes false to
            // setLockedPhrase and tells the parent page to set its one-key-send state.
            if (oneKeySend && currentTabIsLocked){
               KeyBoardPopupWindowManager.getInstance().showUnlockWindow("全部解锁才能使用连发哦~")
               thirdLevelAdapter.setLockedPhrase(!currentTabIsLocked)
               parentWindow.toggleOneKeySendState(true)
            }
        }
    }

    init {
        LayoutInflater.from(mContext).inflate(R.layout.quick_phrases_view_layout, this)
        rl_second_item.layoutManager = secondLinearLayoutManager
        rl_second_item.adapter = secondLevelAdapter
        quick_phrases_view_rv.adapter = thirdLevelAdapter
        rv_divider.setBackgroundColor(DrawableUtils.getAlphaColor(20, ThemeManager.candidateColorCopy))
        secondLevelAdapter.setItemClickListener(mSecondLevelClick)
        // The spinner repeats a fixed ten extra times instead of running until hidden.
        loadingAnimation.repeatCount = 10
    }

    fun setTabData(tab: AppCloudBean.EmojiTab) {
        this.tab = tab
    }

    fun setIME(service: MiYuIMEService?) {
        imeService = service
    }

    fun updateLockState(isOneKeySend: Boolean, isLocked: Boolean) {
        this.currentTabIsLocked = isLocked
        // The prompt only appears when the caller asks for one-key-send, the current group is in
        // that mode and the tab is locked; otherwise the phrase adapter just gets the new lock
        // state.
        if (isOneKeySend && oneKeySend && isLocked) {
           parentWindow.toggleOneKeySendState(false)
           KeyBoardPopupWindowManager.getInstance().showUnlockWindow("全部解锁才能使用连发哦~")
        } else {
            thirdLevelAdapter.setLockedPhrase(isLocked)
        }
    }

    //连发模式只展示前几条，差一条时补一个占位项
    private fun fillVisibleItems(data: List<PhraseBean.ThirdLevelBean>
                                 , isRandow: Boolean, showList: ArrayList<PhraseBean.ThirdLevelBean>, id: String, is_one_key_send: Boolean): Boolean {
        // The cap is 5 in random mode and 4 otherwise; with 7 random phrases showList gets the
        // first 5 and the incoming flag is returned.
        if (data.size >= if (isRandow) 5 else 4) {
            showList.addAll(data.subList(0, if (isRandow) 5 else 4))
        } else {
            // The placeholder keeps the group id in prev_id so the adapter can relate it to its
            // group.
            val overBean = PhraseBean.ThirdLevelBean()
            overBean.prev_id = id
            showList.addAll(data)
            if (isRandow) {
                // Exactly one short of the cap is padded with the placeholder, e.g. 4 random
                // phrases become 5 items; fewer leave all phrases shown and return false, which
                // turns one-key-send off.
                if (data.size == 4) {
                    showList.add(overBean)
                } else {
                    return false
                }
            } else {
                if (data.size == 3) {
                    showList.add(overBean)
                } else {
                    return false
                }
            }
        }
        return is_one_key_send
    }


    private fun hideLoadingView() {
        // Failures while hiding the spinner are reported to BugTagsManager and swallowed, so a
        // load callback never throws from here.
        try {
            loadingAnimation.cancel()
            iv_request_loading.clearAnimation()
            iv_request_loading.visibility = View.GONE
            if (rl_request_loading_content.visibility == View.VISIBLE) {
                rl_request_loading_content.visibility = View.GONE
            }
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
            e.printStackTrace()
        }
    }

    private fun showLoadingView() {
        if (rl_request_loading_content.visibility == View.GONE) {
            rl_request_loading_content.visibility = View.VISIBLE
        }
        if (iv_request_loading.visibility == View.GONE) {
            iv_request_loading.visibility = View.VISIBLE
        }
        if (tv_net_work_error.visibility == View.VISIBLE) {
            tv_net_work_error.visibility = View.GONE
        }
        iv_request_loading.startAnimation(loadingAnimation)
    }

    private fun showErrorView(errorMessage: String?) {
        // The error text reuses the loading container, so the spinner is stopped first and the
        // container kept visible.
        hideLoadingView()
        if (rl_request_loading_content.visibility == View.GONE) {
            rl_request_loading_content.visibility = View.VISIBLE
        }
        if (tv_net_work_error.visibility == View.GONE) {
            tv_net_work_error.visibility = View.VISIBLE
        }
        // A null message leaves the earlier text in place and only makes the error view visible.
        if (errorMessage != null) {
            tv_net_work_error.setTextColor(textColor)
            tv_net_work_error.typeface = FontUtils.getTypeface(true)
            tv_net_work_error.text = errorMessage
        }
    }

    fun loadPhrase() {
        // Loads only while the group list is empty, so repeated calls after a success do nothing.
        if (secondLevelAdapter.itemCount != 0) {
            return
        }
        // Deferred with post so the spinner is shown and the request started from the view's
        // message queue, not inside the caller.
        post {
            showLoadingView()
            CloudPhraseHelper.loadData(tab, "1", this)
        }
    }


}
