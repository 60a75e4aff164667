/*
 * Shows a paged list of friend-circle dynamics in a RecyclerView, either for one tag or for the
 * user's own collection. Pull-to-refresh, load-more and the error view's reload button all call
 * getFriendDynamicData, which picks the endpoint and paging parameters from the mode and applies
 * the response to the adapter. initView reads the newInstance arguments and wires the adapter, the
 * placeholder views and the download and share buttons, and initData then restores from the host
 * activity's cache or fetches page 1. The fragment shares collectMap and cacheDataMap with
 * FriendCircleMiYuAct, and it listens to EventBroadcaster from onViewCreated until onDestroy to
 * update the no_click_bg overlay.
 */
package com.ralberen.keyboard.fragment

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.ImageShareHelper
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RxHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.FriendCircleMiYuAct
import com.ralberen.keyboard.adapter.FriendCircleAdapter
import com.ralberen.keyboard.bean.FriendDynamicListBean
import com.ralberen.keyboard.bean.FriendDynamicListBean.Dynamic
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.permission.PermissionCallback
import com.cyralin.llibrary.permission.PermissionHelper
import com.cyralin.llibrary.permission.PermissionRequester
import com.cyralin.llibrary.permission.Permissions
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class FriendCircleMiYuFragment : BaseMiYuFragment(), View.OnClickListener, java.util.Observer {

    /**
     * True in collection mode. It switches the endpoint, drops tag_id and seed from requests,
     * skips the activity cache and shows the button in the empty view.
     */
    private var isMyCollect = false
    private var friendCircleAdapter: FriendCircleAdapter? = null
    /**
     * Only affects the no_click_bg overlay, together with the login state and a feature flag.
     */
    private var isVipTag = false
    private var viewEmpty: View? = null
    private var viewError: View? = null
    /**
     * Reference to the host activity's map, keyed by dynamic_id. It stays null when the host is
     * not a FriendCircleMiYuAct, and every access to it is null-safe.
     */
    private var collectMap: MutableMap<String, Dynamic>? = null
    private var viewLoading: View? = null
    /**
     * Set in initData, so it is null before then; the download and share process() calls fall back
     * to false or null in that case.
     */
    private var friendHelper: ImageShareHelper? = null
    /**
     * Last page that loaded successfully. Load-more asks for currentIndex + 1, so after page 3
     * succeeds the next request is page 4.
     */
    private var currentIndex = 1
    /**
     * Sent as the tag_id request parameter, used in tracking, and used as the key into the
     * activity's cacheDataMap.
     */
    private var tagId = ""
    /**
     * Tracking entry id, chosen in initView by isMyCollect.
     */
    private var entryId = ""
    /**
     * Seed from the last successful response, sent back on later pages. Page 1 always sends "0".
     */
    private var seed: String? = "0"

    companion object {
        private const val IS_VIP_TAG = "is_vip_tag"
        private const val TAG_ID = "tag_id"
        private const val IS_COLLECT = "is_collect"

        /**
         * Puts the mode, tag and VIP flag into the arguments bundle, where initView reads them
         * back. tag_id defaults to an empty string.
         */
        fun newInstance(
            isMyCollect: Boolean,
            tag_id: String = "",
            isVipTag: Boolean
        ): FriendCircleMiYuFragment {
            val fragment = FriendCircleMiYuFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_COLLECT, isMyCollect)
            bundle.putString(TAG_ID, tag_id)
            bundle.putBoolean(IS_VIP_TAG, isVipTag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_friend_circle, container, false)
    }

    /**
     * initView has to run before initData, because initData uses the adapter and placeholder views
     * that initView creates. The observer added here is removed in onDestroy, not in
     * onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    /**
     * Resumes Glide image loads that onPause paused while the fragment was not in the foreground.
     */
    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    private fun initView() {
        tagId = arguments?.getString(TAG_ID) ?: ""
        isVipTag = arguments?.getBoolean(IS_VIP_TAG) ?: false
        isMyCollect = arguments?.getBoolean(IS_COLLECT) ?: false
        // Both ids are passed unchanged as the first argument of EventTracker.track for download
        // and share clicks.
        entryId = if (isMyCollect) "80000311" else "80000307"
        // Shares the activity's map instance, so collected items that getFriendDynamicData puts
        // into it are visible to the host.
        collectMap = (activity as? FriendCircleMiYuAct)?.collectMap
        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.setOnRefreshListener(object :
            OnRefreshListener {
                // A refresh always reloads page 1, which resets the seed to "0" and replaces the
                // adapter data.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getFriendDynamicData(1)
                }
            })
        // The loading, empty and error views are inflated without a parent, and the adapter shows
        // one of them at a time through setPlaceholderView.
        viewLoading = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)
        viewLoading?.setBackgroundResource(R.color.white)
        viewEmpty = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_and_bt, null)
        // In collection mode the empty view's button is shown, and its click finishes the activity
        // through onClick.
        if (isMyCollect) {
            viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.let { ViewUtils.setVisible(it, true) }
            viewEmpty?.findViewById<TextView>(R.id.layout_empty_text)?.text = "您还没有任何收藏哦～"
            viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.text = "去看看"
            viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.setOnClickListener(this)
        } else {
            viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.let { ViewUtils.setVisible(it, false) }
        }
        viewError = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        viewError?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)
        friendCircleAdapter = FriendCircleAdapter()
        friendCircleAdapter?.setEnableLoadMore(true)
        friendCircleAdapter?.setLoadMoreView(DefaultLoadMoreView())
        friendCircleAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // Requests the page after the last successful one, and the adapter uses the passed
                // RecyclerView for its load-more handling.
                getFriendDynamicData(currentIndex + 1)
            }
        }, view?.findViewById<RecyclerView>(R.id.recycler_view))
        friendCircleAdapter?.setMyCollect(isMyCollect)
        friendCircleAdapter?.setCollectMap(collectMap)
        friendCircleAdapter?.setTagId(tagId)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(SpaceItemDecoration())
        val layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = friendCircleAdapter
        // The loading view is shown first, and initData or the response handlers later switch it
        // to the empty or error view.
        friendCircleAdapter?.setPlaceholderView(viewLoading)
        friendCircleAdapter?.setUseEmpty(true)
        // The overlay is visible only when the user is logged out, the tag is a VIP tag and VIP is
        // not hidden by the feature flag. onClick has no branch for its id, so taps on it do
        // nothing else.
        view?.findViewById<View>(R.id.no_click_bg)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.no_click_bg)?.let {
            ViewUtils.setVisible(
                it,
                !LoginHelper.isLogin() && isVipTag && !AppConfig.FeatureFlags.isVipHidden()
            )
        }
        friendCircleAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder?>?,
                view: View?,
                position: Int
            ) {
                when (view?.id) {
                    R.id.tv_download -> {
                        // getOrNull returns null for a position past the data. An empty list shows
                        // a toast and stops; a null list gets past this check, and process() then
                        // returns false for it.
                        val images = friendCircleAdapter?.data?.getOrNull(position)?.images
                        if (images?.isEmpty() == true) {
                            ToastUtils.show("没有可下载的图片")
                            return
                        }
                        PermissionRequester.getInstance()
                            .request(
                                activity,
                                Permissions.Group.STORAGE,
                                object : PermissionCallback {
                                    override fun onGranted() {
                                        // The click is tracked only after permission is granted,
                                        // and before the wait dialog opens.
                                        EventTracker.getInstance()
                                            .track(
                                                entryId,
                                                "page",
                                                tagId,
                                                friendCircleAdapter?.data?.getOrNull(position)?.dynamic_id,
                                                "3",
                                                "click"
                                            )
                                        (activity as? FriendCircleMiYuAct)?.showWaitDialog()
                                        // The image list is read again when permission is granted,
                                        // from the adapter data at that time.
                                        val list =
                                            friendCircleAdapter?.data?.getOrNull(position)?.images
                                        RxHelper.subscribeAsync(
                                            list, object :
                                                RxHelper.ResultCallback<List<String>, Boolean> {
                                                override fun process(model: List<String>?): Boolean {
                                                    // An empty or null list, or a missing friendHelper,
                                                    // counts as a failed save.
                                                    return if (model.isNullOrEmpty()) {
                                                        false
                                                    } else friendHelper?.downFileToPhoto(model) ?: false
                                                }

                                                // The wait dialog is closed first, then a toast
                                                // reports the boolean from process().
                                                override fun onSuccess(result: Boolean) {
                                                    (activity as? FriendCircleMiYuAct)?.dismissWaitDialog()
                                                    ToastUtils.show(if (result) "保存成功" else "保存失败")
                                                }
                                            })
                                    }

                                    // When permission is refused, a dialog tells the user to grant
                                    // storage access in the system settings, and nothing is
                                    // downloaded.
                                    override fun onDenied() {
                                        PermissionHelper.showSettingsDialog(
                                            activity,
                                            "系统检测到应用缺少存储权限。\n\n请点击'去设置'-'权限'-打开存储权限 \n\n以正常使用相关功能"
                                        )
                                    }
                                })
                    }
                    R.id.tv_share -> {
                        val images = friendCircleAdapter?.data?.getOrNull(position)?.images
                        if (images?.isEmpty() == true) {
                            ToastUtils.show("没有可分享的图片")
                            return
                        }
                        PermissionRequester.getInstance()
                            .request(
                                activity,
                                Permissions.Group.STORAGE,
                                object : PermissionCallback {
                                    override fun onGranted() {
                                        EventTracker.getInstance()
                                            .track(
                                                entryId,
                                                "page",
                                                tagId,
                                                friendCircleAdapter?.data?.getOrNull(position)?.dynamic_id,
                                                "4",
                                                "click"
                                            )
                                        (activity as? FriendCircleMiYuAct)?.showWaitDialog()
                                        val list =
                                            friendCircleAdapter?.data?.getOrNull(position)?.images
                                        RxHelper.subscribeAsync(
                                            list,
                                            object :
                                                RxHelper.ResultCallback<List<String>, ArrayList<Uri>?> {
                                                // Turns the image list into the Uris from sharePic,
                                                // or returns null for an empty or null list.
                                                override fun process(model: List<String>?): ArrayList<Uri>? {
                                                    return if (model.isNullOrEmpty()) null
                                                    else friendHelper?.sharePic(model)
                                                }

                                                override fun onSuccess(result: ArrayList<Uri>?) {
                                                    (activity as? FriendCircleMiYuAct)?.dismissWaitDialog()
                                                    // A null or empty result shows a failure toast, and
                                                    // no share intent is built.
                                                    if (result.isNullOrEmpty()) {
                                                        ToastUtils.show("分享失败")
                                                        return
                                                    }
                                                    // Stops before startActivity once the activity is
                                                    // gone or finishing, because the result can arrive
                                                    // after the user has left.
                                                    if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true) {
                                                        return
                                                    }
                                                    // One Uri goes out with ACTION_SEND and a single
                                                    // EXTRA_STREAM. For example, three Uris go out with
                                                    // ACTION_SEND_MULTIPLE and a parcelable list. Both
                                                    // are wrapped in a chooser.
                                                    if (result.size == 1) {
                                                        var resultIntent =
                                                            Intent(Intent.ACTION_SEND).apply {
                                                                putExtra(
                                                                    Intent.EXTRA_STREAM,
                                                                    result[0]
                                                                )
                                                                type = "image/*"
                                                            }
                                                        resultIntent = Intent.createChooser(
                                                            resultIntent,
                                                            "分享"
                                                        )
                                                        activity?.startActivity(resultIntent);
                                                    } else {
                                                        var resultIntent =
                                                            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                                                                putParcelableArrayListExtra(
                                                                    Intent.EXTRA_STREAM,
                                                                    result
                                                                )
                                                                type = "image/*"
                                                            }
                                                        resultIntent = Intent.createChooser(
                                                            resultIntent,
                                                            "分享"
                                                        )
                                                        activity?.startActivity(resultIntent);
                                                    }
                                                }
                                            })
                                    }

                                    override fun onDenied() {
                                        PermissionHelper.showSettingsDialog(
                                            activity,
                                            "系统检测到应用缺少存储权限。\n\n请点击'去设置'-'权限'-打开存储权限 \n\n以正常使用相关功能"
                                        )
                                    }
                                })
                    }
                }
            }
        })
    }

    private fun initData() {
        // Has to be created before any download or share runs, because process() uses it.
        friendHelper = ImageShareHelper(context)
        //有缓存先用缓存
        val cacheData = (activity as? FriendCircleMiYuAct)?.cacheDataMap?.get(tagId)
        // Cached data is used only outside collection mode, and only when the activity has an
        // entry under this tagId.
        if (!isMyCollect && cacheData != null) {// 我的收藏不需要缓存
            seed = cacheData.seed
            // The cached page becomes currentIndex, so load-more carries on from it; a null page
            // gives 0, so the next load-more asks for page 1.
            currentIndex = cacheData.page?.toInt() ?: 0
            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                ?.finishRefresh()
            // The empty view is set as the placeholder before the data, so an empty cached list
            // shows the empty view instead of the loading view.
            friendCircleAdapter?.setPlaceholderView(viewEmpty)
            friendCircleAdapter?.setNewData(cacheData.list)
            if ((cacheData.list?.size ?: 0) > 0) {
                friendCircleAdapter?.showDataView()
            } else {
                friendCircleAdapter?.showEmptyView()
            }
        } else {//没有缓存的的去服务器拉取
            getFriendDynamicData(1)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The loading placeholder is shown again before page 1 is fetched again.
            R.id.layout_error_reload -> {
                friendCircleAdapter?.setPlaceholderView(viewLoading)
                getFriendDynamicData(1)
            }
            R.id.layout_empty_add -> {
                activity?.finish()
            }
        }
    }

    /**
     * Builds the request parameters. For example, index 2 in tag mode with seed "7" sends page=2,
     * pageSize=15, tag_id=tagId and seed=7. Collection mode sends only page and pageSize.
     */
    private fun getFriendDynamicData(index: Int) {
        val map = mutableMapOf("page" to index.toString(), "pageSize" to "15")
        if (!isMyCollect) {
            map["tag_id"] = tagId
            map["seed"] = if (index == 1) "0" else (seed ?: "0")
        }
        val url = if (isMyCollect) ApiUrls.FRIEND_COLLECT_LIST else ApiUrls.FRIEND_DYNAMIC_LIST
        HttpManager.request(
            url,
            map,
            object : HttpCallback<FriendDynamicListBean>() {
                override fun onSuccess(t: FriendDynamicListBean?) {
                    // Responses that arrive after the fragment is detached are dropped without
                    // touching views or state.
                    if (isDetached) {
                        return
                    }
                    // The seed and currentIndex change only on success, so a failed load-more
                    // leaves them alone and the next attempt asks for the same page.
                    seed = t?.seed
                    currentIndex = index
                    // Page 1 finishes the refresh animation and replaces the data. Later pages
                    // append, and a null list adds nothing.
                    if (index == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                            ?.finishRefresh()
                        friendCircleAdapter?.setPlaceholderView(viewEmpty)
                        friendCircleAdapter?.setNewData(t?.list)
                    } else {
                        if (t != null && t.list != null) {
                            friendCircleAdapter?.addData(t.list)
                        }
                    }
                    // Items the server marks with is_collect "1" are put into the shared map by
                    // dynamic_id; this method only adds entries and never removes them.
                    if (!isMyCollect && t != null) {
                        val list = t.list
                        if (list != null) {
                            val preList = mutableListOf<Dynamic>()
                            for (it in list) {
                                if (it.is_collect == "1") {
                                    preList.add(it)
                                }
                            }
                            for (it in preList) {
                                collectMap?.put(it.dynamic_id, it)
                            }
                        }
                    }
                    // The choice between the data view and the empty view depends only on the size
                    // of this response's list.
                    if ((t?.list?.size ?: 0) > 0) {
                        friendCircleAdapter?.showDataView()
                    } else {
                        friendCircleAdapter?.showEmptyView()
                    }
                    // The whole response is stored under tagId, and initData later restores its
                    // seed, page and list when the fragment is created again.
                    if (!isMyCollect && t != null)
                        (activity as? FriendCircleMiYuAct)?.cacheDataMap?.let {
                            it.put(tagId, t)
                        }
                }

                override fun onFailure(code: String, msg: String) {
                    // The server message is shown as a toast before the detached check, so it
                    // appears even when the views are not updated.
                    ToastUtils.show(msg)
                    if (isDetached) {
                        return
                    }
                    // When page 1 fails, the error placeholder with its reload button replaces any
                    // data. A failed later page instead shows the adapter's load-more error and
                    // keeps the loaded items.
                    if (index == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                            ?.finishRefresh()
                        friendCircleAdapter?.setPlaceholderView(viewError)
                        friendCircleAdapter?.setNewData(null)
                    } else {
                        friendCircleAdapter?.showErrorView()
                    }
                }
            })
    }

    /**
     * Only EventMessage arguments of type 50 are handled. It recalculates the same visibility
     * condition as initView, so the overlay follows changes to the login state.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg !is EventMessage) {
            return
        }
        // 类型为 50 的事件刷新 no_click_bg 的显示
        if (arg.type == 50) {
            view?.findViewById<View>(R.id.no_click_bg)?.let {
                ViewUtils.setVisible(
                    it,
                    !LoginHelper.isLogin() && isVipTag && !AppConfig.FeatureFlags.isVipHidden()
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the observer that onViewCreated added, so the broadcaster no longer calls update
        // for this fragment.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds an 8dp gap below every item, including the last one, because getItemOffsets does not
     * check the position.
     */
    private class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(0, 0, 0, DensityUtils.dp2px(8))
        }
    }
}
