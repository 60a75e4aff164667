/*
 * Shows a paged list of lexicons from the server for the category in the "cid" argument,
 * optionally filtered by an area picked from a popup. onViewCreated wires the adapter, then reads
 * the arguments to load the first page and, for type "2", the area list, then hooks the empty view
 * and the recycler's refresh and load-more callbacks. Tapping an item downloads its binary into
 * the lexicon directory. It then stores a local row, reports the id to the server with delayed
 * re-sends, and enables it through the business client. pageNum and areaBean are shared by
 * refresh, load-more and the response callbacks.
 */
package com.ralberen.keyboard.fragment

import com.ralberen.biz.utils.ParamsHelper
import com.ralberen.keyboard.core.LoginHelper
import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ralberen.keyboard.core.ApiClient
import com.ralberen.keyboard.core.ApiService
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BizClientProvider
import com.ralberen.keyboard.core.DownloadManager
import com.ralberen.keyboard.core.LexiconDao
import com.ralberen.keyboard.core.UserLexiconDialog
import com.ralberen.biz.utils.BizUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.adapter.lexicon.AreaAdapter
import com.ralberen.keyboard.adapter.lexicon.LexiconAdapter
import com.ralberen.keyboard.dbentity.LexiconEntity
import com.ralberen.keyboard.lexicon.bean.LexAreaBean
import com.ralberen.keyboard.lexicon.bean.LexiconBean
import com.ralberen.keyboard.util.LexiconUtil
import com.ralberen.keyboard.xrecyclerview.XRecyclerView
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.io.File
import kotlinx.android.synthetic.main.fragment_lexicon.*
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Implementing the loading listener lets the XRecyclerView call onRefresh on pull-down and
 * onLoadMore at the list end.
 */
class LexiconMiYuFragment : BaseMiYuFragment(), XRecyclerView.LoadingListener {

    /**
     * Sent as "id" in both the list and area requests; when it stays empty the list request puts
     * null under "id".
     */
    private var cid = ""
    private var type = ""
    /**
     * One-based page counter: refreshLexicons sets it to 1, onLoadMore raises it first, and a
     * failed load-more lowers it again, so a failed page 3 leaves 2 and the next load-more asks
     * for 3 again.
     */
    private var pageNum = 1

    private var service: ApiService? = null
    /**
     * Replaced in initView by an adapter built from the attached activity.
     */
    private var adapter: LexiconAdapter = LexiconAdapter(activity)

    /**
     * The chosen area; its lid is sent as "areaid" on every later refresh and load-more, and null
     * means no area filter.
     */
    private var areaBean: LexAreaBean? = null
    private var areaPopupWindow: PopupWindow? = null
    /**
     * Stays null until the area request parses; the selector's click handler opens a popup only
     * when this list is non-empty.
     */
    private var areas: List<LexAreaBean>? = null

    private var userExperienceDialog: UserLexiconDialog? = null

    /**
     * Counts delayed re-sends of the add report; repeatRequest stops at 2, and each new download
     * resets it.
     */
    private var addLexRepeatTimes = 0

    /**
     * Cloning the inflater with a ContextThemeWrapper makes the layout resolve MaterialTheme
     * attributes whatever the host context's theme is; a null root leaves attachment to the
     * fragment machinery.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.cloneInContext(
            ContextThemeWrapper(
                activity,
                R.style.MaterialTheme
            )
        ).inflate(R.layout.fragment_lexicon, null)
    }

    /**
     * initView runs first so the adapter and recycler are in place before initData starts requests
     * whose callbacks fill them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    private fun initView() {
        activity?.let { act ->
            adapter = LexiconAdapter(act)
            rv_lexicon?.apply {
                layoutManager = LinearLayoutManager(AppUtils.getContext())
                adapter = this@LexiconMiYuFragment.adapter
            }
            // Users who are neither VIP nor on trial see the dialog, but the download starts for
            // every user while the activity is not finishing; the area popup is closed either way.
            adapter?.setOnItemClickListener(object : LexiconAdapter.OnItemClickListener {
                override fun onItemClicked(bean: LexiconBean) {
                    try {
                        if (!act.isFinishing) {
                            if (!LoginHelper.isVip() && !BizUtils.isTrial()) {
                                showUserExperienceDialog(act, bean)
                            }
                            downloadLexicon(bean)
                        }
                        hidAreaPopup()
                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    /**
     * The local name is the part of bin_url after its last slash, so "a/b/c.bin" becomes the base
     * path plus "c.bin"; a URL without a slash uses the whole string.
     */
    private fun downloadLexicon(bean: LexiconBean) {
        val dir = File(LexiconUtil.getLexiconBasePath())
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Each download gets a fresh allowance of re-sends for its own add report.
        addLexRepeatTimes = 0
        val localPath = LexiconUtil.getLexiconBasePath() + bean.bin_url.substring(bean.bin_url.lastIndexOf("/") + 1)
        val file = File(localPath)
        // An old copy is removed so the download writes a complete new file rather than meeting
        // the stale one.
        if (file.exists()) {
            file.delete()
        }
        // The business service that enables the lexicon binds while the file downloads: a call on
        // the main thread before it is connected gets no client.
        BizClientProvider.getBusiness(AppUtils.getContext())
        DownloadManager.getInstance().download(bean.bin_url, File(localPath), object : DownloadManager.DownloadCallback {
            override fun onStart() {}

            override fun onProgress(progress: Float, total: Long) {}

            override fun onFailed(msg: String?) {}

            // The bookkeeping is posted to the main handler because it touches the adapter and
            // shows toasts. The row is inserted before enableLexicon updates that same tid, and
            // the adapter is refreshed last so the item shows its new state.
            override fun onSuccess(path: String) {
                AppUtils.getMainHandler().post {
                    LexiconDao.insert(LexiconEntity(bean, localPath))
                    addLexicon(bean.tid)
                    enableLexicon(bean, path)
                    adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * An empty path or a missing file ends here silently. Otherwise, with no IME service instance,
     * the lexicon is marked enabled whatever the client returns; with one, it is marked enabled
     * only when the client returns true.
     */
    private fun enableLexicon(bean: LexiconBean, path: String) {
        if (path.isEmpty()) return
        val file = File(path)
        if (file.exists()) {
            val success = BizClientProvider.getBusiness(AppUtils.getContext())?.enableLexicon(bean.tid, path) == true
            if (MiYuIMEService.getInstance() == null || success) {
                LexiconDao.updateLexicon(bean.tid, true)
                ToastUtils.show("已启用，可在”我的词库“关闭")
            } else {
                ToastUtils.show("词库启用失败")
            }
        }
    }

    /**
     * 添加词库
     */
    private fun addLexicon(tid: String) {
        if (tid.isEmpty()) return
        // Short connect and read timeouts of 1000 and 2000 ms are used. Only a JSON body whose
        // "code" is "200" counts as done; an empty body, unparsable text, another code or an error
        // all go to repeatRequest.
        val apiService = ApiClient.createServiceWithTimeout(ApiService::class.java, 1000L, 2000L)
        val params = ParamsHelper.getCommonParams()
        params["id"] = tid
        ApiClient.requestWithRetry(1, apiService.request(ApiUrls.ADD_LEXICON, params), object : ApiClient.ResultCallback<ResponseBody> {
            override fun response(body: ResponseBody?) {
                val result = body?.string()
                if (!result.isNullOrEmpty()) {
                    var obj: JSONObject? = null
                    try {
                        obj = JSONObject(result)
                    } catch (e: Exception) {
                    }
                    if (obj != null) {
                        if (obj.optString("code") == "200") {
                            return
                        }
                    }
                }
                repeatRequest(tid)
            }

            override fun errCode(msg: String?) {
                repeatRequest(tid)
            }
        })
    }

    /**
     * Each re-send waits 500 ms and runs only while the activity is showing and the tid is
     * non-empty, so at most two re-sends follow the first report of one download.
     */
    private fun repeatRequest(tid: String) {
        if (addLexRepeatTimes < 2) {
            addLexRepeatTimes++
            AppUtils.getMainHandler().postDelayed({
                try {
                    if (isActivityShowing() && tid.isNotEmpty()) {
                        addLexicon(tid)
                    }
                } catch (e: Exception) {
                }
            }, 500L)
        }
    }

    /**
     * Works as a toggle: if a dialog is already showing, this call only dismisses it. The new
     * dialog is built from the fragment's activity, so with no activity nothing is shown, and its
     * confirm button just dismisses it.
     */
    fun showUserExperienceDialog(act: Activity, bean: LexiconBean) {
        if (userExperienceDialog != null && userExperienceDialog!!.isShowing()) {
            userExperienceDialog?.dismiss()
            return
        }
        userExperienceDialog = activity?.let { UserLexiconDialog(it, "14") }
        userExperienceDialog?.confirmClickListener = {
            userExperienceDialog?.dismiss()
        }
        userExperienceDialog?.show()
    }

    /**
     * The cid is read before type because handleArea sends cid with the area request; a missing or
     * empty cid means no first page is requested here.
     */
    private fun initData() {
        arguments?.apply {
            getString("cid")?.let {
                if (it.isNotEmpty()) {
                    cid = it
                    refreshLexicons()
                }
            }
            getString("type")?.let {
                if (it.isNotEmpty()) {
                    type = it
                    handleArea()
                }
            }
        }
    }

    private fun initEvent() {
        // The 1000 ms throttle keeps repeated taps on the empty view from stacking list requests.
        tv_lexicon_empty?.let { ViewUtils.setThrottleClick(it, 1000L) { refreshLexicons() } }
        rv_lexicon?.setLoadingListener(this)
    }

    /**
     * Restarts at page 1 and keeps any chosen area, so a refresh stays filtered.
     */
    fun refreshLexicons() {
        pageNum = 1
        areaBean?.let {
            loadLexicons(it.lid)
        } ?: loadLexicons("")
    }

    override fun onRefresh() {
        super<BaseMiYuFragment>.onRefresh()
        // The no-more flag is cleared so that load-more works again after an earlier page hit the
        // end.
        rv_lexicon?.setNoMore(false)
        refreshLexicons()
    }

    /**
     * A new service is created on each call. pageNum is read when the response arrives, not when
     * the request was sent, and that value decides between replace and append.
     */
    private fun loadLexicons(lid: String) {
        val id = cid.takeIf { it.isNotEmpty() }
        service = ApiClient.createServiceWithTimeout(ApiService::class.java, 1000L, 2000L)
        service?.let {
            val params = ParamsHelper.getCommonParams()
            params["pageNo"] = "$pageNum"
            params["id"] = id
            if (lid.isNotEmpty()) {
                params["areaid"] = lid
            }
            ApiClient.requestWithRetry(1, it.request(ApiUrls.LEXICON_LIST, params), object : ApiClient.ResultCallback<ResponseBody> {
                override fun response(body: ResponseBody) {
                    val result = body.string()
                    var list: List<LexiconBean>? = null
                    if (!result.isNullOrEmpty()) {
                        val obj = try {
                            JSONObject(result)
                        } catch (e: Exception) {
                            null
                        }
                        if (obj != null) {
                            // Items count only when code is "200" and "data" parses to a non-empty
                            // list; every other outcome is handled as "no items".
                            if (obj.optString("code") == "200") {
                                val data = obj.optString("data")
                                if (data.isNotEmpty()) {
                                    val tmp = JsonUtils.toList(data, LexiconBean::class.java)
                                    if (tmp != null && tmp.size > 0) {
                                        list = tmp
                                    }
                                }
                            }
                        }
                    }
                    if (list != null) {
                        rv_lexicon?.let { ViewUtils.setVisible(it, true) }
                        tv_lexicon_empty?.let { ViewUtils.setVisible(it, false) }
                        // Page 1 replaces the adapter's items and later pages append; for example,
                        // a filled page 2 calls onLoadSuccess(true, false, false).
                        if (pageNum == 1) {
                            adapter?.setDatas(list)
                        } else {
                            adapter?.addDatas(list)
                        }
                        onLoadSuccess(pageNum != 1, pageNum == 1, false)
                    } else {
                        // An empty first page swaps the list for the empty view and hides the area
                        // selector; an empty later page keeps the list shown, and both mark no
                        // more pages.
                        if (pageNum == 1) {
                            ll_lexicon_selectarea?.let { ViewUtils.setVisible(it, false) }
                            rv_lexicon?.let { ViewUtils.setVisible(it, false) }
                            tv_lexicon_empty?.let { ViewUtils.setVisible(it, true) }
                        }
                        onLoadSuccess(pageNum != 1, pageNum == 1, true)
                    }
                }

                override fun errCode(msg: String?) {
                    // A failed load-more rolls pageNum back, while a failed first page shows the
                    // empty view, leaving the no-more flag as it was.
                    val isLoadMore = pageNum != 1
                    if (isLoadMore) pageNum--
                    if (!isLoadMore) {
                        ll_lexicon_selectarea?.let { ViewUtils.setVisible(it, false) }
                        rv_lexicon?.let { ViewUtils.setVisible(it, false) }
                        tv_lexicon_empty?.let { ViewUtils.setVisible(it, true) }
                    }
                    onLoadFail(isLoadMore, !isLoadMore)
                }
            })
        }
    }

    private fun handleArea() {
        // Only type "2" shows the area selector, made visible at once, before the area list
        // arrives.
        if (type == "2") {
            ll_lexicon_selectarea?.let { ViewUtils.setVisible(it, true) }

            val apiService = ApiClient.createServiceWithTimeout(ApiService::class.java, 1000L, 2000L)
            val params = ParamsHelper.getCommonParams()
            params["id"] = cid
            ApiClient.requestWithRetry(1, apiService.request(ApiUrls.AREA_LIST, params), object : ApiClient.ResultCallback<ResponseBody> {
                override fun response(body: ResponseBody?) {
                    val result = body?.string()
                    var areaList: List<LexAreaBean>? = null
                    if (!result.isNullOrEmpty()) {
                        val obj = try {
                            JSONObject(result)
                        } catch (e: Exception) {
                            null
                        }
                        if (obj != null) {
                            if (obj.optString("code") == "200") {
                                val data = obj.optString("data")
                                if (!data.isNullOrEmpty()) {
                                    areaList = try {
                                        JsonUtils.toList(data, LexAreaBean::class.java)
                                    } catch (e: Exception) {
                                        null
                                    }
                                }
                            }
                        }
                    }
                    // An unparsable response leaves the selector visible with areas null, so its
                    // clicks do nothing; an empty list hides it.
                    if (areaList == null) {
                        areas = null
                        return
                    }
                    if (areaList!!.isEmpty()) {
                        ll_lexicon_selectarea?.let { ViewUtils.setVisible(it, false) }
                        areas = areaList
                        return
                    }
                    // After 1000 ms the selector is hidden if the lexicon list still has no items,
                    // so an empty category shows no area choice.
                    AppUtils.getMainHandler().postDelayed({
                        if (adapter.itemCount == 0) {
                            ll_lexicon_selectarea?.let { ViewUtils.setVisible(it, false) }
                        }
                    }, 1000L)
                    areas = areaList
                }

                override fun errCode(msg: String?) {
                    ll_lexicon_selectarea?.let { ViewUtils.setVisible(it, false) }
                }
            })

            // Each click toggles the popup: with none it builds and shows one from the current
            // areas, and with one it dismisses it and clears the field.
            ll_lexicon_selectarea?.let {
                ViewUtils.setThrottleClick(it) {
                    areas?.takeIf { l -> l.isNotEmpty() }?.let { l ->
                        if (areaPopupWindow == null) {
                            try {
                                val recyclerView = RecyclerView(activity!!)
                                recyclerView.layoutManager = LinearLayoutManager(activity)
                                val areaAdapter = AreaAdapter(l)
                                recyclerView.adapter = areaAdapter
                                recyclerView.setBackgroundResource(R.drawable.ic_lexicon_area_bg)

                                areaPopupWindow = PopupWindow(activity)
                                areaPopupWindow?.contentView = recyclerView
                                areaPopupWindow?.setBackgroundDrawable(null)
                                // The popup is 50 px wider than the selector and shifted 25 px
                                // left, so it overhangs by 25 px on each side; a 300 px selector
                                // gives a 350 px popup. The -20 offset pulls it 20 px up over the
                                // selector.
                                areaPopupWindow?.width = ll_lexicon_selectarea.measuredWidth + 50
                                areaPopupWindow?.showAsDropDown(ll_lexicon_selectarea, -25, -20)
                                areaPopupWindow?.isOutsideTouchable = true
                                // Clearing the field on any dismissal, including outside touches,
                                // makes the next click build a new popup.
                                areaPopupWindow?.setOnDismissListener { areaPopupWindow = null }

                                areaAdapter.setOnAreaClickListener(object : AreaAdapter.OnAreaClickListener {
                                    override fun onAreaClicked(bean: LexAreaBean?) {
                                        if (bean != null) {
                                            // An area with an empty lid is ignored; a valid one
                                            // becomes the filter, reloads page 1, updates the
                                            // label and closes the popup.
                                            if (bean.lid.isNotEmpty()) {
                                                areaBean = bean
                                                refreshLexicons()
                                                tv_lexicon_area?.text = bean.name
                                                areaPopupWindow?.let { window ->
                                                    if (window.isShowing) window.dismiss()
                                                }
                                            }
                                        }
                                    }
                                })
                            } catch (e: Exception) {
                            }
                        } else {
                            if (areaPopupWindow?.isShowing ?: false) areaPopupWindow?.dismiss()
                            areaPopupWindow = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when an item is tapped; dismissing also clears areaPopupWindow through its dismiss
     * listener.
     */
    fun hidAreaPopup() {
        areaPopupWindow?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // The popup is closed when the fragment pauses so it does not stay on screen.
        areaPopupWindow?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Rebinding on becoming visible lets items reflect downloads or enable changes made while
        // the page was hidden.
        if (isVisibleToUser) {
            notifyList()
        }
    }

    fun notifyList() {
        adapter?.notifyDataSetChanged()
    }

    override fun onLoadMore() {
        // The page is raised before the request; errCode in loadLexicons lowers it again if the
        // request fails.
        pageNum++
        areaBean?.let {
            loadLexicons(it.lid)
        } ?: loadLexicons("")
    }

    /**
     * isCash is true when the page had no items, which sets no-more so load-more stops until the
     * next onRefresh clears it.
     */
    private fun onLoadSuccess(isLoadMore: Boolean, isRefresh: Boolean, isCash: Boolean) {
        if (isLoadMore) {
            rv_lexicon?.loadMoreComplete()
        } else if (isRefresh) {
            rv_lexicon?.refreshComplete()
        }
        if (isCash) {
            rv_lexicon?.setNoMore(true)
        }
    }

    /**
     * Failure only ends the running load-more or refresh and leaves the no-more flag unchanged, so
     * the user can try again.
     */
    private fun onLoadFail(isLoadMore: Boolean, isRefresh: Boolean) {
        if (isLoadMore) {
            rv_lexicon?.loadMoreComplete()
        } else if (isRefresh) {
            rv_lexicon?.refreshComplete()
        }
    }
}
