/*
 * Shows the detail page of one phrase theme: it reads a PhraseThemeBean from the launching intent,
 * fetches the theme's content from the server and flattens it into GroupBean rows for a
 * RecyclerView. The bottom bar lets the user add the theme, or opens the VIP or search pages.
 * onCreate must run initView before initData, because initData hands the bean to the adapter that
 * initView builds. updateAddType recomputes the bottom buttons on create, on resume, after a free
 * add and on broadcast events of type 19, which arrive because the activity observes
 * EventBroadcaster until onDestroy. Once a request finishes, at most one of the loading, empty and
 * error layouts stays visible.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.PhraseCollectManager
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.PhraseThemeGroupAdapter
import com.ralberen.keyboard.adapter.PhraseThemeMessageAdapter
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.view.CommonLoadingAnimView
import com.cyralin.image.visible
import com.cyralin.llibrary.utils.AppUtil
import java.util.Observable
import java.util.Observer

/**
 * A single onClick dispatches every click listener registered in initView and on the footer; the
 * Observer side receives EventBroadcaster messages in update.
 */
class PhraseThemeDetailMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    companion object {

        /**
         * Intent extra key shared by start, which writes the bean, and initView, which reads it
         * back.
         */
        var PHRASE_THEME_BEAN = "phrase_theme_bean"


        /**
         * The bean may be null; the page then shows only the empty layout and sends no request,
         * because initData returns early.
         */
        fun start(context: Activity, phraseThemeBean: PhraseThemeBean? = null) {
            val intent = Intent(context, PhraseThemeDetailMiYuAct::class.java)
            intent.putExtra(PHRASE_THEME_BEAN, phraseThemeBean)
            context.startActivity(intent)
        }
    }

    // list
    private var phraseThemeBean: PhraseThemeBean? = null
    /**
     * Holds one of two adapter classes, chosen once in initView; both are fed the same GroupBean
     * rows built in getThemeDetail.
     */
    private var adapter: BaseQuickAdapter<PhraseThemeDetailBean.GroupBean, *>? = null
    /**
     * When true, the next onScrolled call clears it and skips updating selectedIndex.
     */
    private var isSelectedEnd = false
    /**
     * categoryIndex of the row at the top of the list, kept current by the scroll listener; 0 when
     * nothing maps.
     */
    private var selectedIndex: Int = 0

    /**
     * Registers as observer only after the views and data are set up, so update never runs before
     * the adapter exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.ralberen.keyboard.R.layout.activity_phrase_theme_detail)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    /**
     * Re-reads the added state and rebinds all rows, so changes made while this page was hidden
     * show when it returns.
     */
    override fun onResume() {
        super.onResume()
        updateAddType()
        adapter?.notifyDataSetChanged()
    }

    private fun initView() {
        // 拿到参数
        phraseThemeBean = intent.getSerializableExtra(PHRASE_THEME_BEAN) as PhraseThemeBean?
        // 头部
        initActionbar(false, "${phraseThemeBean?.name ?: ""}")
        // The same transparent background is set again after the status bar padding below.
        findViewById<FrameLayout>(com.ralberen.keyboard.R.id.ff_top)?.setBackgroundResource(com.ralberen.keyboard.R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18F)
        updateBackground(com.ralberen.keyboard.R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(com.ralberen.keyboard.R.color.transparent)
        updateBackImage(com.ralberen.keyboard.R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        // Pads the top view by the status bar height, which is needed because
        // isTranslucentStatusBar returns true and the content draws under the status bar.
        findViewById<View>(com.ralberen.keyboard.R.id.view_top)?.let { ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it) }
        findViewById<FrameLayout>(com.ralberen.keyboard.R.id.ff_top)?.setBackgroundResource(com.ralberen.keyboard.R.color.transparent)
        findViewById<ImageView>(com.ralberen.keyboard.R.id.iv_qixi_banner)?.setOnClickListener(this)
        findViewById<TextView>(com.ralberen.keyboard.R.id.tv_edit)?.setOnClickListener(this)
        // 底部
        findViewById<Button>(com.ralberen.keyboard.R.id.bt_free)?.setOnClickListener(this)
        findViewById<Button>(com.ralberen.keyboard.R.id.bt_video)?.setOnClickListener(this)
        findViewById<Button>(com.ralberen.keyboard.R.id.bt_vip)?.setOnClickListener(this)
        // 错误
        findViewById<Button>(com.ralberen.keyboard.R.id.layout_error_reload)?.setOnClickListener(this)
        // 会员
        findViewById<LinearLayout>(com.ralberen.keyboard.R.id.ll_vip)?.setOnClickListener(this)
        // 空
        findViewById<TextView>(com.ralberen.keyboard.R.id.layout_empty_text)?.text = "这个语弹还没有内容哦~"
        findViewById<FrameLayout>(com.ralberen.keyboard.R.id.layout_common_status)?.setBackgroundResource(R.color.white)
        // list
        val layoutFooter = LayoutInflater.from(this).inflate(com.ralberen.keyboard.R.layout.layout_phrase_theme_detail_footer, null)
        layoutFooter.findViewById<View>(com.ralberen.keyboard.R.id.layout_footer).setOnClickListener(this)
        val layoutEmpty = LayoutInflater.from(this).inflate(com.ralberen.keyboard.R.layout.layout_common_empty, null)
        findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view_message)?.layoutManager = LinearLayoutManager(this)
        // The group adapter is used only when the popup goods flag brush_info_onoff equals "1" and
        // the user is VIP. A null popup bean or any other value selects the message adapter, and
        // the choice is not revisited if VIP status changes later.
        val popupGoodsBean = UserManager.getPopupGoods()
        adapter =
                if (popupGoodsBean?.brush_info_onoff == "1" && LoginHelper.isVip())
                    PhraseThemeGroupAdapter()
                else PhraseThemeMessageAdapter()
        findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view_message)?.adapter = adapter
        // The footer and empty view must be attached after the adapter is created;
        // isUseEmpty(true) lets the adapter show layoutEmpty when it has no data.
        adapter?.addFooterView(layoutFooter)
        adapter?.setEmptyView(layoutEmpty)
        adapter?.isUseEmpty(true)
        // 滚动监听
        findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view_message).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Maps the first visible position to that row's categoryIndex. Example: rows with
            // categoryIndex [0,0,1,1,1] and first visible position 3 give selectedIndex 1. A
            // position past the data, such as the footer, gives 0 through getOrNull.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isSelectedEnd) {
                    isSelectedEnd = false
                    return
                }
                var firstVisibleItemPosition =
                        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                                ?: 0
                val newIndex = adapter?.getData()?.getOrNull(firstVisibleItemPosition)?.categoryIndex ?: 0
                if (selectedIndex != newIndex) {
                    selectedIndex = newIndex
                }
            }
        })

    }

    /**
     * Sets up the loading state and the adapter's bean before the request, so rows delivered by
     * getThemeDetail can use phraseThemeBean.
     */
    private fun initData() {
        // Without a bean there is no id to request, so only the empty layout shows and the bottom
        // buttons keep their layout defaults.
        if (phraseThemeBean == null) {
            findViewById<CommonLoadingAnimView>(com.ralberen.keyboard.R.id.layout_loading)?.visible(false)
            findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_empty)?.visible(true)
            findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_error)?.visible(false)
            return
        }
        // banner
        findViewById<ImageView>(com.ralberen.keyboard.R.id.iv_qixi_banner)?.visible(UserManager.isQixiBannerShown())
        // loading
        findViewById<CommonLoadingAnimView>(com.ralberen.keyboard.R.id.layout_loading)?.visible(true)
        findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_empty)?.visible(false)
        findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_error)?.visible(false)
        // Both adapter classes expose phraseThemeBean separately, so each type is cast on its own.
        if (adapter is PhraseThemeGroupAdapter) {
            (adapter as PhraseThemeGroupAdapter).phraseThemeBean = phraseThemeBean
        } else if (adapter is PhraseThemeMessageAdapter) {
            (adapter as PhraseThemeMessageAdapter).phraseThemeBean = phraseThemeBean
        }
        // 添加
        updateAddType()
        // 获取详情
        getThemeDetail()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back_left -> {
                finish()
            }
            // banner
            com.ralberen.keyboard.R.id.iv_qixi_banner -> {
                EventTracker.getInstance()
                        .track("80000411", "page", "", "", "3", "click")
                QixiActiveMiYuAct.start(this, "hd-ydxq")
            }
            // Resets to the loading state before retrying, so the error layout never stays up
            // during the new request.
            com.ralberen.keyboard.R.id.layout_error_reload -> {
                findViewById<CommonLoadingAnimView>(com.ralberen.keyboard.R.id.layout_loading)?.visible(true)
                findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_empty)?.visible(false)
                findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_error)?.visible(false)
                getThemeDetail()
            }
            // button
            com.ralberen.keyboard.R.id.bt_free -> {
                // 添加
                PhraseCollectManager.getInstance().addTheme(phraseThemeBean)
                // Re-reads the added state right after the add, so the free button gives way to
                // the added button when isThemeAdded now reports the theme.
                updateAddType()
                // 埋点
                var trackCode = ""
                // Each theme type 1 to 3 has its own click code; any other type sends an empty
                // code.
                when {
                    phraseThemeBean?.type == 1 -> trackCode = "80000117"
                    phraseThemeBean?.type == 2 -> trackCode = "80000110"
                    phraseThemeBean?.type == 3 -> trackCode = "80000133"
                }
                EventTracker.getInstance()
                        .track(
                                trackCode, "page",
                                phraseThemeBean?.prev_id,
                                phraseThemeBean?.id, "", "click")
            }
            // The header VIP strip and the bottom VIP button open the same web page with the same
            // argument.
            com.ralberen.keyboard.R.id.bt_vip,
            com.ralberen.keyboard.R.id.ll_vip -> {
                WebBaseMiYuAct.start(this, "YDXQ")
            }
            // footer
            com.ralberen.keyboard.R.id.layout_footer,
            com.ralberen.keyboard.R.id.tv_edit -> {
                EventTracker.getInstance()
                        .track(
                                "80000165", "entry", "", "", "", "click")
                PhraseSearchMiYuAct.start(this)
            }
            else -> {

            }
        }
    }

    /**
     * Shows exactly one bottom state: added, free to add, or the VIP button for a theme that is
     * not free. Nothing changes when phraseThemeBean is null.
     */
    private fun updateAddType() {
        phraseThemeBean?.let { bean ->
            // 已添加
            if (PhraseCollectManager.getInstance().isThemeAdded(bean.id)) {
                findViewById<Button>(com.ralberen.keyboard.R.id.bt_added)?.visible(true)
                findViewById<Button>(com.ralberen.keyboard.R.id.bt_free)?.visible(false)
                findViewById<Button>(com.ralberen.keyboard.R.id.bt_video)?.visible(false)
                findViewById<Button>(com.ralberen.keyboard.R.id.bt_vip)?.visible(false)
                findViewById<LinearLayout>(com.ralberen.keyboard.R.id.ll_vip)?.visible(false)
                findViewById<View>(com.ralberen.keyboard.R.id.view_bottom_bg)?.visible(true)
            } else {
                // 免费
                if (bean.use_mode?.contains("1") == true || LoginHelper.isSuperVip()) {
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_added)?.visible(false)
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_free)?.visible(true)
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_video)?.visible(false)
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_vip)?.visible(false)
                    findViewById<LinearLayout>(com.ralberen.keyboard.R.id.ll_vip)?.visible(false)
                    findViewById<View>(com.ralberen.keyboard.R.id.view_bottom_bg)?.visible(true)
                } else {
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_added)?.visible(false)
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_free)?.visible(false)
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_video)?.visible(false)
                    findViewById<Button>(com.ralberen.keyboard.R.id.bt_vip)?.visible(true)
                    findViewById<LinearLayout>(com.ralberen.keyboard.R.id.ll_vip)?.visible(false)
                    findViewById<View>(com.ralberen.keyboard.R.id.view_bottom_bg)?.visible(true)
                    // The show event fires each time this branch runs, so every resume and every
                    // type-19 event re-sends it while the theme is still locked.
                    var trackCode = ""
                    when {
                        bean.type == 1 -> trackCode = "80000119"
                        bean.type == 2 -> trackCode = "80000111"
                        bean.type == 3 -> trackCode = "80000135"
                    }
                    // 埋点
                    EventTracker.getInstance()
                            .track(
                                    trackCode,
                                    "page",
                                    bean.prev_id,
                                    bean.id,
                                    "",
                                    "show")
                }
            }
        }
    }

    /**
     * Requests nothing when the bean or its id is null or empty.
     */
    private fun getThemeDetail() {
        if (phraseThemeBean?.id.isNullOrEmpty()) {
            return
        }
        // typeid carries the theme id; datatype is sent as the fixed string "2".
        val params = hashMapOf("typeid" to phraseThemeBean?.id, "datatype" to "2")
        HttpManager.request(
                ApiUrls.THEME_DETAIL_LIST,
                params,
                false,
                object : HttpCallback<ArrayList<PhraseThemeDetailBean>?>() {
                    override fun onSuccess(result: ArrayList<PhraseThemeDetailBean>?) {
                        // The response can arrive after the activity is gone, so views are touched
                        // only while it is alive; the failure path has the same guard.
                        if (isDestroy()) {
                            return
                        }
                        // 重新包装
                        val newData = arrayListOf<PhraseThemeDetailBean.GroupBean>()
                        // Flattens categories into one row list. Example: category A with 2
                        // askList entries and B with 3 give A.scrollToPosition 0 and
                        // B.scrollToPosition 2. Rows 0 to 1 get categoryIndex 0 and rows 2 to 4
                        // get categoryIndex 1. Null entries in result are skipped.
                        result?.forEachIndexed { index, bean ->
                            bean?.scrollToPosition = newData.size
                            bean?.askList?.forEachIndexed { innerIndex, messages ->
                                val newGroupBean = PhraseThemeDetailBean.GroupBean()
                                newGroupBean.messages = messages
                                newGroupBean.colorIndex = CategoryColor.nextColorIndex()
                                newGroupBean.categoryIndex = index
                                newGroupBean.categoryId = bean.id
                                // newData.size is read before the add, so exactly the first six
                                // rows overall get isShow true, across all categories.
                                newGroupBean.isShow = newData.size < 6
                                newData.add(newGroupBean)
                            }
                        }
                        // ui
                        findViewById<FrameLayout>(com.ralberen.keyboard.R.id.layout_common_status)
                                ?.setBackgroundResource(
                                        if (result.isNullOrEmpty()) R.color.white else R.color.transparent
                                )
                        // Replaces every row at once, so a reload never appends to old data.
                        adapter?.setNewData(newData)
                        findViewById<CommonLoadingAnimView>(com.ralberen.keyboard.R.id.layout_loading)?.visible(
                                false
                        )
                        // The empty layout follows the raw result, not the flattened rows.
                        findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_empty)?.visible(
                                result.isNullOrEmpty()
                        )
                        findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_error)?.visible(false)
                    }

                    // The code and message are not shown; the error layout with its reload button
                    // is the only feedback.
                    override fun onFailure(code: String?, message: String?) {
                        if (isDestroy()) {
                            return
                        }
                        findViewById<FrameLayout>(com.ralberen.keyboard.R.id.layout_common_status)
                                ?.setBackgroundResource(R.color.white)
                        findViewById<CommonLoadingAnimView>(com.ralberen.keyboard.R.id.layout_loading)?.visible(false)
                        findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_empty)?.visible(false)
                        findViewById<LinearLayout>(com.ralberen.keyboard.R.id.layout_error)?.visible(true)
                    }
                })
    }

    /**
     * Messages that are not EventMessage instances are ignored. Type 19 is the only type handled,
     * and it refreshes both the bottom buttons and the list rows.
     */
    override fun update(observable: Observable, o: Any) {
        val eventMessage = o as? EventMessage ?: return
        if (isDestroy()) {
            return
        }
        if (eventMessage.getType() == 19) {
            updateAddType()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The exit event is tracked before super.onDestroy, with a per-type code and an empty code for
     * other types. Removing the observer afterwards stops the broadcaster from calling update on
     * this activity.
     */
    override fun onDestroy() {
        var trackCode = ""
        when {
            phraseThemeBean?.type == 1 -> trackCode = "80000115"
            phraseThemeBean?.type == 2 -> trackCode = "80000108"
            phraseThemeBean?.type == 3 -> trackCode = "80000131"
        }
        EventTracker.getInstance()
                .track(
                        trackCode,
                        "entry",
                        phraseThemeBean?.prev_id,
                        phraseThemeBean?.id, "", "click")
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    /**
     * Paired with the status bar padding applied to view_top in initView.
     */
    override fun isTranslucentStatusBar(): Boolean {
        return true
    }
}
