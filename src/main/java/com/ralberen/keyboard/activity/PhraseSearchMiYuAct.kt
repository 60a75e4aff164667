/*
 * A search screen where the user types, pastes or auto-fills a phrase, sees results in an embedded
 * fragment, and keeps a local search history. For users who are not super VIP, searching is
 * limited by a server-side quota: getSearchNumber fetches it, reportSearchNumber counts one use,
 * and searchingMessageData checks it before searchMessageData shows the fragment and records the
 * query. History is a list of strings. Every add, delete or clear rewrites it as JSON in the
 * process cache under one key. The activity subscribes to EventBroadcaster in onCreate and
 * unsubscribes in onDestroy, rechecking VIP state when an event of type 19 arrives.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.UrlConstants
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.ScreenUtils2
import com.cyralin.llibrary.utils.ScreenUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.PhraseSearchHistoryAdapter
import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.ralberen.keyboard.bean.PhraseSearchNumberBean
import com.ralberen.keyboard.constants.AdConfig
import com.ralberen.keyboard.fragment.PhraseSearchMessageMiYuFragment
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import kotlinx.android.synthetic.main.activity_phrase_search.*
import kotlinx.android.synthetic.main.layout_phrase_search_history_footer.view.*
import java.util.HashMap
import java.util.Observable
import java.util.Observer

class PhraseSearchMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Its data list is the live history: searchMessageData edits that list in place and then hands
     * it back to refresh the view.
     */
    private var phraseSearchHistoryAdapter: PhraseSearchHistoryAdapter? = null
    /**
     * Query passed in through the intent; in autoSearch it takes precedence over clipboard text.
     */
    private var searchOrigin: String? = null
    private var phraseSearchMessageFragment: PhraseSearchMessageMiYuFragment? = null
    /**
     * Latest quota snapshot, stored only by updateVipData with a non-null response; while it is
     * null, searchingMessageData fetches the quota before searching.
     */
    private var phraseSearchNumberBean: PhraseSearchNumberBean? = null
    /**
     * Last known VIP state; updateUserData compares it with LoginHelper to notice a change.
     */
    private var isSuperVip: Boolean = false
    /**
     * Keeps getSearchNumber from starting a second request while one is pending; both callbacks
     * clear it.
     */
    var isRequestSearchNumber: Boolean = false
    /**
     * Action run once when the pending quota request finishes. Each getSearchNumber call replaces
     * it, even a call that starts no request.
     */
    var callback: () -> Unit = {}
    /**
     * Text of the last search, used by the text watcher to choose the button label.
     */
    private var searchText: String? = null
    /**
     * Footer label in the history list, kept so refreshHistoryData can switch its text.
     */
    private var tvHistoryFooter: TextView? = null

    override fun isTranslucentStatusBar(): Boolean = true

    override fun isDarkModel(): Boolean = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_search)
        // initView has to run first, because it creates the adapter and fragment that initData
        // fills and searches with.
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a VIP change made while another screen was open is picked up
        // here.
        updateUserData()
        if (AdConfig.isAdEnabled()) {
            view_ad?.loadAd(this)
            view_ad?.setVisible(true)
        }
    }

    private fun initView() {
        searchOrigin = intent.getStringExtra(PHRASE_SEARCH_CONTENT)
        view_top?.let {
            ScreenUtils2.setStatusBarPadding(AppUtils.getContext(), it)
        }
        ff_top?.setBackgroundResource(R.color.transparent)
        constraint_layout_scroll?.setOnClickListener(this)
        tv_cancel?.setOnClickListener(this)
        iv_clear?.setOnClickListener(this)
        tv_history_clear?.setOnClickListener(this)
        et_search?.setOnClickListener(this)
        view_search_foreground?.setOnClickListener(this)
        bt_vip?.setOnClickListener(this)
        view_vip_bg?.setOnClickListener(this)
        view_open_vip_bg?.setOnClickListener(this)
        et_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_clear?.setVisible(!s.isNullOrEmpty())
                // The label is "搜索" only when the box holds text different from the last search.
                // Example: after searching "hi" it reads "取消"; editing to "hi!" makes it "搜索";
                // going back to "hi" makes it "取消" again.
                tv_cancel?.text = if (!s.isNullOrEmpty() && searchText != s.toString()) "搜索" else "取消"
                tv_cancel?.setTextColor(AppUtils.getResources().getColor(R.color.color_333333))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Handles the keyboard's search key with the trimmed text. It returns true, consuming the
        // action, even when the text is empty and nothing is searched.
        et_search?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = v?.text?.toString()?.trim()
                if (!text.isNullOrEmpty()) {
                    searchingMessageData(text)
                }
                true
            } else {
                false
            }
        }
        val context = this
        val manager = LinearLayoutManager(context)
        manager.isSmoothScrollbarEnabled = true
        manager.isAutoMeasureEnabled = true
        recycler_view_history?.layoutManager = manager
        recycler_view_history?.setHasFixedSize(true)
        recycler_view_history?.isNestedScrollingEnabled = false
        phraseSearchHistoryAdapter = PhraseSearchHistoryAdapter()
        recycler_view_history?.adapter = phraseSearchHistoryAdapter
        // Inflated with no parent. Its footer text view is kept for refreshHistoryData.
        val footerView = LayoutInflater.from(context).inflate(R.layout.layout_phrase_search_history_footer, null)
        tvHistoryFooter = footerView?.tv_history_footer
        phraseSearchHistoryAdapter?.addFooterView(footerView)
        phraseSearchHistoryAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_delete) {
                // Removes only when the position is inside the list, then writes the remaining
                // list back to the cache.
                if ((phraseSearchHistoryAdapter?.data?.size
                                ?: 0) > position) {
                    phraseSearchHistoryAdapter?.remove(position)
                }
                phraseSearchHistoryAdapter?.data?.let { list ->
                    CacheHelper.putProcessString(AppUtils.getAppContext(), "Business_phrase_search_history", JsonUtils.toJson(list))
                }
                refreshHistoryData()
            } else if (view.id == R.id.root_layout) {
                // Tapping an entry puts it in the box with the cursor at the end and searches it,
                // which also moves it to the top of the history.
                val item = phraseSearchHistoryAdapter?.getItem(position)
                if (!TextUtils.isEmpty(item)) {
                    et_search?.setText(item)
                    et_search?.setSelection(item?.length ?: 0)
                    searchingMessageData(item)
                }
            }
        }
        // Created once here but attached to frame_layout only on the first search, in
        // searchMessageData.
        phraseSearchMessageFragment = PhraseSearchMessageMiYuFragment.newInstance(0)
        frame_layout?.setVisible(false)
    }


    private fun initData() {
        // For super VIPs, updateVipData with no argument hides the quota views; everyone else gets
        // a quota request.
        isSuperVip = LoginHelper.isSuperVip()
        if (isSuperVip) {
            updateVipData()
        } else {
            getSearchNumber()
        }
        // The keyboard opens automatically for super VIPs, or when the cached overrun flag
        // (written by updateVipData) is false. post waits until the view can take focus.
        val isRemark = isSuperVip || !CacheHelper.getProcessBoolean(AppUtils.getAppContext(), "Main_phrase_search_number_overrun", false)
        et_search?.let { etSearch ->
            if (etSearch.isEnabled && isRemark) {
                etSearch.post {
                    et_search.requestFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.showSoftInput(et_search, 0)
                }
            }
        }
        // History must load before autoSearch: autoSearch may add to the adapter's list, and
        // loading afterwards would replace that list.
        getHistoryData()
        autoSearch()
    }

    private fun updateUserData() {
        // Acts only when LoginHelper now reports super VIP and the stored flag differs. It then
        // hides the quota views and the open-VIP banner. The hint is reset on every call.
        val isUpdateVip = isSuperVip != LoginHelper.isSuperVip()
        if (isUpdateVip && LoginHelper.isSuperVip()) {
            isSuperVip = LoginHelper.isSuperVip()
            if (isSuperVip) {
                updateVipData()
            } else {
                getSearchNumber()
            }
            if (LoginHelper.isSuperVip()) {
                view_open_vip_bg?.setVisible(false)
            }
        }
        et_search?.hint = "输入TA说的话，看看最佳回复"
    }

    fun autoSearch() {
        // Text from the intent is used first. Otherwise clipboard text is used only if it differs
        // from the clipboard text stored last time, so the same copied text is not auto-searched
        // on every visit.
        var content = ""
        if (!searchOrigin.isNullOrEmpty()) {
            content = searchOrigin ?: ""
        } else {
            val clipboardCache = CacheHelper.getProcessString(AppUtils.getContext(), "Business_phrase_search_clipboard", null)
            val clipboardText = AppUtils.getClipboardText()
            if (!clipboardText.isNullOrEmpty() && clipboardCache != clipboardText) {
                content = clipboardText
                CacheHelper.putProcessString(AppUtils.getAppContext(), "Business_phrase_search_clipboard", clipboardText)
            }
        }
        if (content.isNotEmpty()) {
            // at most the first 20 characters are searched
            val endIndex = 20.coerceAtMost(content.length)
            val text = content.substring(0, endIndex)
            et_search?.setText(text)
            et_search?.setSelection(text.length)
            // The fragment gets the auto-filled text before the search starts.
            phraseSearchMessageFragment?.setFirstCopy(text)
            searchingMessageData(text)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_cancel -> {
                // The same button cancels or searches, depending on the label the text watcher
                // last set.
                if (tv_cancel?.text == "取消") {
                    onCancel()
                } else {
                    onSearch()
                }
            }
            R.id.iv_clear -> {
                et_search?.setText("")
                searchText = ""
                tv_cancel?.text = "取消"
                // The label was just set to "取消", so this condition always picks color_333333.
                tv_cancel?.setTextColor(AppUtils.getResources().getColor(if (tv_cancel?.text == "搜索") R.color.color_common_btn else R.color.color_333333))
                frame_layout?.setVisible(false)
                EventTracker.getInstance().track("80000168", "page", "", "", "", "click")
                et_search?.let { etSearch ->
                    if (etSearch.isEnabled) {
                        et_search?.post {
                            et_search.requestFocus()
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.showSoftInput(et_search, 0)
                        }
                    }
                }
            }
            R.id.tv_history_clear -> {
                tv_history_clear?.setVisible(false)
                // Clears the on-screen list and, two lines below, the cached JSON, so history
                // stays empty after a restart.
                phraseSearchHistoryAdapter?.setNewData(null)
                refreshHistoryData()
                CacheHelper.putProcessString(AppUtils.getAppContext(), "Business_phrase_search_history", null)
                EventTracker.getInstance().track("80000125", "page", "", "", "", "click")
            }
            R.id.et_search -> {
                EventTracker.getInstance().track("80000120", "entry", "", "", "", "click")
            }
            // Both VIP entry points open WebBaseMiYuAct with a page key; the open-VIP banner below
            // uses a different key.
            R.id.bt_vip, R.id.view_vip_bg -> {
                EventTracker.getInstance().track("80000329", "entry", "", "", "", "click")
                WebBaseMiYuAct.start(this, "YDJSQY")
            }
            R.id.view_open_vip_bg -> WebBaseMiYuAct.start(this, "YDSSCSYW")
            R.id.constraint_layout_scroll -> ScreenUtils.hideSoftInput(this)
        }
    }

    /**
     * Works in two steps. While results are shown, it clears the query and returns to input with
     * the keyboard open. Otherwise it closes the screen. Back press uses the same path.
     */
    fun onCancel() {
        if (frame_layout?.visibility == View.VISIBLE) {
            searchText = ""
            et_search?.setText("")
            tv_cancel?.text = "取消"
            tv_cancel?.setTextColor(AppUtils.getResources().getColor(if (tv_cancel?.text == "搜索") R.color.color_common_btn else R.color.color_333333))
            frame_layout?.setVisible(false)
            EventTracker.getInstance().track("80000171", "page", "", "", "", "click")
            et_search?.let { etSearch ->
                if (etSearch.isEnabled) {
                    et_search?.post {
                        et_search.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.showSoftInput(et_search, 0)
                    }
                }
            }
            return
        }
        EventTracker.getInstance().track("80000121", "page", "", "", "", "click")
        finish()
    }

    private fun onSearch() {
        val text = et_search?.text?.toString()
        if (!text.isNullOrEmpty()) {
            // Unlike the keyboard's search key, this path searches the text without trimming it.
            searchingMessageData(text)
        }
    }

    /**
     * Checks the quota before searching. Example: search_num 10 with current_search_num 7 leaves
     * 3, so the search runs; with 10 and 10 it leaves 0, so the web page opens instead.
     */
    private fun searchingMessageData(text: String?) {
        EventTracker.getInstance().track("80000165", "entry", "", "", "", "click")
        if (LoginHelper.isSuperVip()) {
            searchMessageData(text)
        } else {
            if (phraseSearchNumberBean != null) {
                if ((phraseSearchNumberBean?.search_num?.minus(phraseSearchNumberBean?.current_search_num
                                ?: 0) ?: 0) > 0) {
                    searchMessageData(text)
                } else {
                    WebBaseMiYuAct.start(this, "YDSSCSYW")
                }
            } else {
                // With no snapshot yet, the search is deferred until the quota request finishes.
                // It runs only if a snapshot has arrived by then: onFailure stores none, so a
                // failed request leaves the search undone.
                getSearchNumber {
                    if (phraseSearchNumberBean != null && et_search?.isEnabled == true) {
                        searchMessageData(text)
                    }
                }
            }
        }
    }

    private fun searchMessageData(text: String?) {
        phraseSearchMessageFragment?.let { fragment ->
            if (!fragment.isAdded) {
                // Attaches the fragment on the first search only; later searches reuse the
                // attached instance.
                val beginTransaction = supportFragmentManager.beginTransaction().add(R.id.frame_layout, fragment)
                beginTransaction.commitAllowingStateLoss()
            }
        }
        // Updates the history most-recent-first. Example: with 15 entries and a new query,
        // removeAt(14) leaves 14 and the insert brings it back to 15. With a query already in the
        // list, remove leaves 14, so nothing is trimmed.
        val list = phraseSearchHistoryAdapter?.data
        list?.remove(text)
        if ((list?.size ?: 0) >= 15 && list != null) {
            list.removeAt(14)
        }
        list?.add(0, text)
        list?.let {
            CacheHelper.putProcessString(AppUtils.getAppContext(), "Business_phrase_search_history", JsonUtils.toJson(it))
        }
        phraseSearchHistoryAdapter?.setNewData(list)
        refreshHistoryData()
        // Storing the query keeps the button on "取消" until the user edits the text.
        searchText = text
        tv_cancel?.text = "取消"
        tv_cancel?.setTextColor(AppUtils.getResources().getColor(if (tv_cancel?.text == "搜索") R.color.color_common_btn else R.color.color_333333))
        phraseSearchMessageFragment?.searchMessageData(text)
        frame_layout?.setVisible(true)
        // The keyboard is hidden so the results in frame_layout are not covered.
        ScreenUtils.hideSoftInput(this)
    }

    private fun getSearchNumber(callback: () -> Unit = {}) {
        // The callback is stored before the guard. A call made while a request is pending replaces
        // the earlier callback, and the new one runs when that request finishes.
        this@PhraseSearchMiYuAct.callback = callback
        if (!LoginHelper.isSuperVip() && !isRequestSearchNumber) {
            isRequestSearchNumber = true
            HttpManager.request(UrlConstants.PHRASE_SEARCH_NUMBER, HashMap<String, String>(), object : HttpCallback<PhraseSearchNumberBean?>() {
                override fun onSuccess(response: PhraseSearchNumberBean?) {
                    // The flag is cleared before the destroyed check, so a response arriving after
                    // the screen closes does not leave it set.
                    isRequestSearchNumber = false
                    if (isDestroy()) return
                    updateVipData(response)
                    if (et_search?.isEnabled == true) {
                        et_search?.post {
                            et_search.requestFocus()
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.showSoftInput(et_search, 0)
                        }
                    }
                    // The callback runs once and is then reset, so the next completion does not
                    // run it again.
                    this@PhraseSearchMiYuAct.callback()
                    this@PhraseSearchMiYuAct.callback = {}
                }

                override fun onFailure(code: String?, msg: String?) {
                    isRequestSearchNumber = false
                    if (isDestroy()) return
                    ToastUtils.show(msg)
                    // On failure the quota views are hidden and the stored snapshot is left as it
                    // was.
                    updateVipData(null)
                    this@PhraseSearchMiYuAct.callback()
                    this@PhraseSearchMiYuAct.callback = {}
                }

            })
        }
    }

    /**
     * Counts one use locally right away, then lets the server's reply replace the snapshot.
     * Example: 3 of 10 used becomes 4, showing "剩余搜索次数6/10". If the request fails, the local count
     * stays.
     */
    fun reportSearchNumber() {
        if (!LoginHelper.isSuperVip()) {
            phraseSearchNumberBean?.let {
                it.current_search_num++
                updateVipData(it)
            }
            HttpManager.request(UrlConstants.REPORT_SEARCH_NUMBER, HashMap<String, String>(), object : HttpCallback<PhraseSearchNumberBean?>() {
                override fun onSuccess(response: PhraseSearchNumberBean?) {
                    if (isDestroy() || response == null) return
                    updateVipData(response)
                }

                override fun onFailure(code: String?, msg: String?) {

                }

            })
        }
    }

    /**
     * A null response hides all quota views. Otherwise the response becomes the snapshot and the
     * remaining count is clamped at zero: search_num 5 with current_search_num 7 gives -2, shown
     * as 0. With zero left, the overrun flag is set to true and, for non-super-VIP users, the
     * open-VIP banner is shown.
     */
    private fun updateVipData(response: PhraseSearchNumberBean? = null) {
        if (response == null) {
            vip_info_group?.setVisible(false)
            tv_vip_number?.setVisible(false)
            tv_vip_tips?.setVisible(false)
            view_open_vip_bg?.setVisible(false)
        } else {
            val count = (response.search_num - response.current_search_num).coerceAtLeast(0)
            phraseSearchNumberBean = response
            vip_info_group?.setVisible(true)
            tv_vip_number?.setVisible(true)
            tv_vip_tips?.setVisible(true)
            tv_vip_number?.text = "剩余搜索次数" + count + "/" + response.search_num
            CacheHelper.putProcessBoolean(AppUtils.getAppContext(), "Main_phrase_search_number_overrun", count <= 0)
            // Written as true on every non-null response, whatever the count.
            CacheHelper.putProcessBoolean(AppUtils.getAppContext(), "Main_phrase_search_number_finish", true)
            view_open_vip_bg?.setVisible(!LoginHelper.isSuperVip() && count == 0)
        }
    }

    private fun getHistoryData() {
        // Reads the JSON that every history change writes under this key.
        val json = CacheHelper.getProcessString(AppUtils.getContext(), "Business_phrase_search_history", null)
        val list = JsonUtils.toList(json, String::class.java)
        phraseSearchHistoryAdapter?.setNewData(list)
        refreshHistoryData()
    }

    /**
     * Shows the clear button and the "全部搜索记录" footer when history has entries, and the "暂无搜索记录"
     * footer when it is empty.
     */
    private fun refreshHistoryData() {
        val itemCount = phraseSearchHistoryAdapter?.data?.size ?: 0
        if (itemCount > 0) {
            tvHistoryFooter?.text = "全部搜索记录"
            tv_history_clear?.setVisible(true)
        } else {
            tvHistoryFooter?.text = "暂无搜索记录"
            tv_history_clear?.setVisible(false)
        }
    }

    override fun onBackPressed() {
        onCancel()
    }

    /**
     * Only EventMessage events of type 19 are handled, and only while the activity is alive; they
     * trigger a VIP recheck.
     */
    override fun update(observable: Observable, any: Any) {
        if (any is EventMessage) {
            if (isDestroy()) return
            if (any.getType() == 19) {
                updateUserData()
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Removes the observer registered in onCreate, so the broadcaster stops holding this
        // activity.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    companion object {
        var PHRASE_CATEGORY_BEAN: String = "PHRASE_CATEGORY_BEAN"
        var PHRASE_SEARCH_CONTENT: String = "PHRASE_SEARCH_CONTENT"
        /**
         * Extras are added only when present. An empty search string is not passed, so autoSearch
         * falls back to the clipboard.
         */
        fun start(context: Activity, hotPhraseCategoryBean: PhraseCategoryBean? = null, mSearchContent: String? = null) {
            val intent = Intent(context, PhraseSearchMiYuAct::class.java)
            if (hotPhraseCategoryBean != null) {
                intent.putExtra(PHRASE_CATEGORY_BEAN, hotPhraseCategoryBean)
            }
            if (!mSearchContent.isNullOrEmpty()) {
                intent.putExtra(PHRASE_SEARCH_CONTENT, mSearchContent)
            }
            context.startActivity(intent)
        }
    }
}
