/*
 * Manages one process-wide popup above the keyboard's candidate bar that hosts four stacked assist
 * pages (GIF list, phrases, LED, magic send) under a tab indicator. initAssistPage inflates the
 * layout and builds the pages and the popup, and it must run before showGifList can show anything.
 * showGifList posts its work to the main handler, checks several blocking conditions, selects the
 * remembered tab and shows the popup at the given coordinates. onSelect switches pages by
 * visibility, expansion stretches the popup and every page over the candidate bar and keyboard,
 * and fold shrinks them back to getAssistPopHeight. All methods share popY, currentSelectMenu and
 * the view references, and hideAssistPop always ends in fold.
 */
package com.ralberen.keyboard.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.ralberen.biz.bean.GifItemBean
import com.ralberen.keyboard.CandidateViewTopContainer
import com.ralberen.keyboard.KeyboardOffsetUtil
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.keyboard.assist.page.AssistBasePage
import com.ralberen.keyboard.keyboard.assist.page.GifListPage
import com.ralberen.keyboard.keyboard.assist.page.LedAssistPage
import com.ralberen.keyboard.keyboard.assist.page.MagicSendPage
import com.ralberen.keyboard.keyboard.assist.page.PhrasesBulletPage
import com.ralberen.keyboard.keyboard.assist.view.AssistItemIndicatorWithIndicator
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.util.MainHandler
import com.ralberen.keyboard.view.GoldTaskView
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * The singleton keeps the IME service and views in static fields. It is also the click, tab-select
 * and page-update listener for the views it builds.
 */
@SuppressLint("StaticFieldLeak")
object AssistPageManager : View.OnClickListener, AssistItemIndicatorWithIndicator.OnMenuSelectListener, OnUpdatePageListener {

    /**
     * Null until initAssistPage runs, and null again after destroyAssitPop; while it is null,
     * showGifList never shows anything.
     */
    private var assistPop: PopupWindow? = null
    private var gifListPage: GifListPage? = null
    private var assistPopEmpty: PopupWindow? = null
    /**
     * A cache filled by the first getAssistPopHeight call; 0 means it has not been computed yet.
     */
    private var assistPopHeight = 0
    private var imeService: MiYuIMEService? = null
    private var candidateViewTopContainer: CandidateViewTopContainer? = null
    private var goldTaskView: GoldTaskView? = null
    private var phrasesPage: PhrasesBulletPage? = null
    var mLoadPreImgIds: String? = null

    fun setLoadPreImgIds(ids: String) {
        mLoadPreImgIds = ids
    }

    // UI组件引用
    private var magicIndicator: AssistItemIndicatorWithIndicator? = null
    /**
     * Holds at most one view from showFourthView; showAssistPop re-expands the popup if this
     * container is still visible.
     */
    private var flFourth: FrameLayout? = null
    private var popFold: ImageView? = null
    private var ivCloseGifPop: ImageView? = null
    /**
     * The top y last passed to showAssistPop; expansion and fold reuse it so the popup keeps its
     * vertical place while resizing.
     */
    private var popY = 0
    /**
     * An index into pageList (0 GIF, 1 phrases, 2 LED, 3 magic send). It survives hide and show,
     * so showGifList reopens the last tab; only initAssistPage resets it.
     */
    private var currentSelectMenu = 0
    private var rootView: RelativeLayout? = null  // GIF容器 (R.layout.layout_gif_list)

    private var ledAssistPage: LedAssistPage? = null
    private var magicSendPage: MagicSendPage? = null
    /**
     * Its order defines the tab indexes used by onSelect, and it differs from the order the pages
     * are added to the container.
     */
    private val pageList = ArrayList<AssistBasePage<*>>()

    // 弹窗消失监听器
    private val popupWindowDismissListener = PopupWindow.OnDismissListener {
        // 隐藏金币标识
        goldTaskView?.setPopFlag(false, -1)
        // 关闭后清除padding
        KeyboardOffsetUtil.clearParentPadding()
    }

    /**
     * Can be called again to rebuild everything. It replaces every view reference and the popup,
     * and it returns without changes when the service is null.
     */
    fun initAssistPage(
        context: MiYuIMEService?,
        top: CandidateViewTopContainer?
    ) {
        if (context == null)
                return
        // Clearing drops pages from an earlier call, so indexes 0 to 3 refer only to the pages
        // built below.
        pageList.clear()
        imeService = context
        GifAssociateUtil.inputService = context

        // 创建GIF容器视图
        val inflater = AppUtils.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view  = inflater.inflate(R.layout.layout_gif_list, null) as RelativeLayout
        rootView  = view

        // Dismisses any previous popup and clears the keyboard padding before assistPop is
        // replaced. pageList is already empty here, so the fold that hideAssistPop ends with
        // resizes no page.
        hideAssistPop()
        assistPop = PopupWindow(view).apply {
            // With clipping off, the popup may be placed partly beyond the window edges at the
            // coordinates showAssistPop passes.
            isClippingEnabled = false
            setBackgroundDrawable(null)
        }

        // 初始化控件
        ivCloseGifPop = view.findViewById(R.id.iv_close_gif_pop)
        ivCloseGifPop?.setOnClickListener(this)

        flFourth = view.findViewById(R.id.fl_fourth_view)

        popFold = view.findViewById(R.id.pop_fold)
        popFold?.setOnClickListener(this)

        val flViewPager = view.findViewById<FrameLayout>(R.id.fl_gif_list_container)

        magicIndicator = view.findViewById(R.id.item_indicator)
        magicIndicator?.setMenuSelectListener(this)

        // 创建各个page视图
        gifListPage = GifListPage(this.imeService!!).apply {
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    GifStorage.getMaxWidth() * 3
            )
        }
        ledAssistPage = LedAssistPage(this.imeService!!).apply {
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    GifStorage.getMaxWidth()
            )
        }
        magicSendPage = MagicSendPage(this.imeService!!).apply {
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    GifStorage.getMaxWidth()
            )
        }
        phrasesPage = PhrasesBulletPage(this.imeService!!).apply {
            setUpdatePageListener(this@AssistPageManager)
            // The lines take the popup's room below its tabs (a GIF row's height showed one line).
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        phrasesPage!!.setPageType(1)
        // It starts folded, as after fold(): its bottom bar shows only while the popup is expanded.
        phrasesPage!!.reset()

        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GifStorage.getMaxWidth())

        // 添加所有page到容器
        flViewPager.addView(magicSendPage)
        flViewPager.addView(ledAssistPage)
        flViewPager.addView(phrasesPage)
        flViewPager.addView(gifListPage)

        // 将page添加到pageList
        pageList.add(gifListPage!!)
        pageList.add(phrasesPage!!)
        pageList.add(ledAssistPage!!)
        pageList.add(magicSendPage!!)

        currentSelectMenu = 0  // 恢复到第一个标签（GIF）
        // Clears any leftover fourth view, so the first showAssistPop does not expand.
        dismissFourthView()
    }

    /**
     * Returns with no effect on a null service or a popTop of 0 or less. The catch covers only the
     * posting; the posted block runs later, outside it.
     */
    fun showGifList(
        context: MiYuIMEService?,
        gifList: ArrayList<GifItemBean>?,
        top: CandidateViewTopContainer?,
        goldTaskView: GoldTaskView?,
        popLeft: Int,
        popTop: Int,
        hasMore: Boolean,
        isLoadMore: Boolean
    ) {
        if (context == null)  return
        if (popTop <= 0 )  return
        try {
            // The delay is evaluated at call time: 200 ms while no popup exists, otherwise the
            // block runs on the next loop turn.
            MainHandler.getInstance().postDelayed({
                // 位置权限提示正在显示时不显示GIF弹窗
                val logger = imeService?.getLogger()
                if (logger?.isLocationPermissionTipsShowing == true) {
                    return@postDelayed  // 取消显示GIF弹窗
                }

                // 超级VIP视频领取弹窗正在显示时不显示GIF弹窗
                if (logger?.isSuperVipVideoReceiveDialog == true) {
                    return@postDelayed  // 取消显示GIF弹窗
                }

                if (KeyBoardPopupWindowManager.getInstance().isPhraseBulletPopShown() || CandidateToolsUtil.getInstance().isShowing()) {
                    return@postDelayed  // 取消显示GIF弹窗
                }
                // 先设置引用
                candidateViewTopContainer = top
                this.goldTaskView = goldTaskView
                // Without a window token the container is not attached, and the popup could not be
                // shown over it.
                if (candidateViewTopContainer?.windowToken == null) return@postDelayed  // 取消显示GIF弹窗
                val adItem = GifStorage.buildAdGifItem()
                // Mutates the caller's list, putting the ad second: [a, b, c] becomes [a, ad, b,
                // c]. An empty or null list gets no ad.
                if (adItem != null && gifList != null && gifList.size > 0) {
                    gifList.add(1, adItem)
                }
                GifAssociateUtil.setGifShowing(true)

                // 设置标签栏的选中状态
                magicIndicator?.setMenuStatus(currentSelectMenu)
                // Runs before the popup appears, so the remembered page is already the visible
                // one.
                onSelect(currentSelectMenu)

                // 显示GIF列表内容
                gifListPage?.let {
                    it.show(gifList, hasMore, isLoadMore)
                }

                // 弹窗已创建且未显示时才显示
                if (assistPop?.isShowing == false) {
                    showAssistPop(context, top, popLeft, popTop)
                }
                assistPop?.setOnDismissListener(popupWindowDismissListener)

                // 设置金币标识
                this.goldTaskView?.setPopFlag(true, R.drawable.ic_assistant_pop_flag)

            }, if (assistPop == null) 200L else 0L)

        } catch (e: Exception) {
            GifAssociateUtil.setGifShowing(false)
            top?.invalidate()
            // 如果发生异常，重新创建弹窗
            initAssistPage(context, top)
            BugTagsManager.getInstance().sendException(e)
        }
    }

    /**
     * The popup spans the screen width at its folded height. popY and the padding are set even if
     * showAtLocation throws.
     */
    private fun showAssistPop(context: MiYuIMEService, parent: CandidateViewTopContainer?, popLeft: Int, popTop: Int) {
        val screenWidth = DrawableUtils.getScreenSize(context)[0]
        val popHeight = getAssistPopHeight()
        if (assistPop != null) {
            assistPop?.width = screenWidth
            assistPop?.height = popHeight
            try {
                assistPop?.showAtLocation(parent, Gravity.NO_GRAVITY, popLeft, popTop)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        popY = popTop
        // The keyboard is padded down while the popup shows; popupWindowDismissListener and
        // hideAssistPop clear this padding.
        KeyboardOffsetUtil.setParentTopPadding()
        AppStatLogger.getInstance().logShow()

        parent?.invalidate()
        // May switch the freshly shown popup to the phrases tab.
        checkGoPhrase()

        // 第四视图可见时，保持展开状态
        if (flFourth != null && flFourth?.visibility == View.VISIBLE) {
            expansion()
        }
    }

    // 剪贴板内容有变化且需要跳转时，切换到短语页
    private fun checkGoPhrase() {
        // This only acts when not on phrases and the cached flag is true. The clipboard text must
        // then be non-empty and differ from the last searched text: if "abc" was searched and the
        // clipboard holds "abd", tab 1 is selected.
        if (currentSelectMenu != 1) {
            if (!CacheHelper.getProcessBoolean(AppUtils.getContext(),
                    "Main_key_keyboard_phrase_bullet_need_go_phrase", false)) {
                return
            }
            val searchedClipboard = CacheHelper.getProcessString(AppUtils.getAppContext(),
                    "Business_phrase_search_clipboard", "")
            val clipboardText = AppUtils.getClipboardText()
            if (searchedClipboard != clipboardText && !StringUtils.isEmpty(clipboardText)) {
                CacheHelper.putProcessBoolean(AppUtils.getContext(),
                        "Main_key_keyboard_phrase_bullet_need_go_phrase", true)
                currentSelectMenu = 1
                magicIndicator?.setMenuStatus(currentSelectMenu)
                onSelect(currentSelectMenu)
            }
        }
    }

    /** How far the bullet phrase popup reaches above the top container: the assist tab strip. */
    fun getPhraseOffset(): Int = DensityUtils.dp2px(38)

    /** The height of one folded page, as every page is laid out after fold(). */
    fun getPageHeight(): Int = GifStorage.getMaxWidth()

    /**
     * How far the keyboard is pushed down while the popup shows: the top padding
     * KeyboardOffsetUtil.setParentTopPadding gives the parent, 0 while the popup is hidden.
     */
    fun getBottomOffset(): Int =
        if (isAssistPopShow()) getAssistPopHeight() - CandidateSettings.getInstance().getBarOffset() else 0

    /**
     * Computed once as maxWidth plus the 38 dp tab strip, and never recomputed. For example, a
     * maxWidth of 300 px at density 3 gives 300 + 114 = 414 px.
     */
    fun getAssistPopHeight(): Int {
        if (assistPopHeight == 0) {
            assistPopHeight = GifStorage.getMaxWidth() + DensityUtils.dp2px(38)
        }
        return assistPopHeight
    }

    /**
     * Moves a showing popup to x 0 and popTop at its current size. popY is not updated, so a later
     * expansion or fold moves it back to popY.
     */
    fun updateGifPop(popTop: Int) {
        assistPop?.let {
            if(it.isShowing){
                val width = it.width
                it.update(0, popTop, width, it.height)
                candidateViewTopContainer?.invalidate()
            }
        }
    }

    /**
     * Any exception while checking counts as not shown.
     */
    fun isAssistPopShow(): Boolean {
        try {
            return assistPop != null && assistPop?.isShowing == true
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * The GIF flag is cleared even when the popup is not showing. The LED, magic send and phrases
     * pages are hidden, but the GIF page is not.
     */
    fun hideAssistPop() {
        try {
            GifAssociateUtil.setGifShowing(false)
            assistPop?.let {
                if (it.isShowing) {

                    // 在Popup关闭前清理Padding
                    KeyboardOffsetUtil.clearParentPadding()
                    it.dismiss()
                    candidateViewTopContainer?.invalidate()
                }
            }
            // 当AssistPop隐藏时，同时隐藏其他page
            this.ledAssistPage?.hide()
            this.magicSendPage?.hide()
            this.phrasesPage?.hide()
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
        }
        // Runs even after a caught exception, so every page is back at folded size for the next
        // show.
        fold() // 恢复状态
    }

    /**
     * After this, showGifList waits 200 ms and still shows nothing until initAssistPage builds a
     * new popup.
     */
    fun destroyAssitPop() {
        hideAssistPop()
        assistPop = null
    }

    /**
     * Gives an empty string before initAssistPage has built the GIF page.
     */
    fun getScImgs(): String =
        gifListPage?.getScImgs() ?: ""

    fun isGifPage(): Boolean = this.currentSelectMenu == 0

    //展开页面
    override fun expansion() {
        // 展开时的高度：候选栏高度 + 键盘高度 - 填充高度 + 弹窗高度
        val totalHeight = candidateViewTopContainer!!.height + MiYuIMEService.getKeyboardViewHeight() - CandidateSettings.getInstance().getPaddingHeight() + getAssistPopHeight()
        // 更新每个page到展开状态
        pageList.forEach {
            // candidateViewTopContainer must already be set by showGifList, or the !! above
            // throws. For example, a bar of 150, a keyboard of 700, padding of 20 and a popup of
            // 414 give a total of 1244 px.
            it.setPosition(popY, totalHeight)
        }

        // 同步更新PopupWindow的大小，让它能覆盖整个展开区域
        assistPop?.let { popup ->
            if (popup.isShowing) {
                // Only a showing popup is resized, and x is forced to 0 as in updateGifPop.
                popup.update(0, popY, popup.width, totalHeight)
                candidateViewTopContainer?.invalidate()
            }
        }

        // The fold button shows only while the popup is expanded; clicking it calls fold.
        popFold?.visibility = View.VISIBLE

        // 展开时隐藏ComposingView
        if (ComposingManager.getInstance().isPopupShowing) {
            // The composing popup is hidden only if it was showing; fold shows it again under the
            // same check.
            ComposingManager.getInstance().setPopupVisible(false)
        }
    }

    //折叠页面
    override fun fold() {
        // 更新每个page到折叠状态
        pageList.forEach {
            // Every page, gifListPage included, drops to one maxWidth tall, replacing the triple
            // height it got at init; the phrases page keeps the popup's room.
            it.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    if (it === phrasesPage) FrameLayout.LayoutParams.MATCH_PARENT else GifStorage.getMaxWidth()
            )
            // Each page is reset after it is resized.
            it.reset()
        }

        popFold?.visibility = View.GONE

        // 折叠时恢复PopupWindow到原始高度
        val originalHeight = getAssistPopHeight()
        assistPop?.let { popup ->
            if (popup.isShowing) {
                // Same y as expansion, so only the height shrinks back to the folded value.
                popup.update(0, popY, popup.width, originalHeight)
                candidateViewTopContainer?.invalidate()
            }
        }

        // 折叠时显示ComposingView
        if (ComposingManager.getInstance().isPopupShowing) {
            ComposingManager.getInstance().setPopupVisible(true)
        }
    }

    // 实现OnUpdatePageListener接口
    override fun showFourthView(view: View?) {
        // A null view is ignored and nothing expands.
        if (view == null) return

        // 移除父视图的子视图（如果有）
        if (view.parent != null) {
            // Detaches the view by clearing its old parent, which removes every sibling there too.
            // If the parent is not a ViewGroup, the method returns without showing.
            try {
                (view.parent as ViewGroup).removeAllViews()
            } catch (e: Exception) {
                return
            }
        }

        // 展开显示 fourth_view
        expansion()
        // expansion runs first, then the fourth container shows only this view, filling it.
        flFourth?.visibility = View.VISIBLE
        flFourth?.removeAllViews()
        flFourth?.addView(view, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ))
    }

    /**
     * Also called at the end of initAssistPage, so the popup starts with no fourth view.
     */
    override fun dismissFourthView() {
        flFourth?.visibility = View.GONE
        flFourth?.removeAllViews()
    }

    override fun refreshPageAndGo(index: Int) {
    }

    /**
     * Only hides the GIF page's content; the popup stays open.
     */
    fun clearGifDrawable() {
        try {
            gifListPage?.hide()
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        // Dispatches on the ids of the views whose listeners initAssistPage set.
        when (v.id) {
            R.id.iv_close_gif_pop -> {
                hideAssistPop()
                EventTracker.getInstance().track("50000207", "entry", "click")
            }

            R.id.iv_assist_page_on_off -> {
            }

            // Shrinks the popup without closing it.
            R.id.pop_fold -> {
                fold()
            }

            else -> {
            }
        }
    }

    // 实现OnMenuSelectListener接口
    override fun onSelect(position: Int) {
        // 检查位置是否有效
        if (position < 0 || position >= pageList.size) {
            // An invalid index leaves the pages and currentSelectMenu unchanged.
            return
        }

        // 遍历所有page，根据位置决定可见性
        pageList.forEachIndexed { index, page ->
            if (index == position) {
                // INVISIBLE, unlike GONE, keeps the hidden pages in the stacked layout.
                page.visibility = View.VISIBLE
            } else {
                page.visibility = View.INVISIBLE
            }
        }

        // 处理不同类型的page的特殊逻辑
        when (position) {
            // The magic send page receives the current input only on its own tab and is hidden on
            // every other tab.
            3 -> {
                val input = GifAssociateUtil.getCurrentInput()
                magicSendPage?.show(input)
            }
            else -> {
                magicSendPage?.hide()
            }
        }
        // The LED tiles open their screens with the text typed so far (rolling_text).
        if (position == 2) {
            // Tab 2 also leaves the phrases page hidden by the branch below; the LED page is not
            // hidden when another tab is picked here.
            ledAssistPage?.show(GifAssociateUtil.getCurrentInput())
        }
        if (position == 1) {
            // The phrases page is shown with no argument; every other tab hides it.
            phrasesPage?.show(null)
        } else {
            phrasesPage?.hide()
        }
        // 保存当前选中的菜单索引
        currentSelectMenu = position
    }
}
