/*
 * Shows a tabbed screen of friend-circle tags. onCreate builds a ViewPager backed by
 * FriendItemFragmentAdapter and a MagicIndicator title strip, then fetches the tag list once into
 * mChannelList, which the pager listener, the indicator adapter and the load callback all read.
 * Selecting a page swaps the top background and switches the header between light and dark colors
 * through isVipTheme. While pages scroll, a blur layer and VIP overlay views slide with them so
 * that VIP tags appear covered for users who are not logged in. The activity observes
 * EventBroadcaster from onCreate until onDestroy to refresh pages and update the overlay and
 * collect state.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mmin18.widget.RealtimeBlurView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.FriendItemFragmentAdapter
import com.ralberen.keyboard.bean.FriendDynamicListBean
import com.ralberen.keyboard.bean.FriendTagListBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.ralberen.keyboard.view.vip.FriendCircleVipView
import com.cyralin.llibrary.utils.ResourceUtils
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.view.loading.WProgressDialogWithNoBg
import java.util.Observable
import java.util.Observer

class FriendCircleMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Created on the first showWaitDialog call; later calls show the same instance again.
     */
    private var waitDialog: WProgressDialogWithNoBg? = null

    /**
     * True while the selected tag has a non-empty background image; it picks white header icons
     * and titles, otherwise dark ones.
     */
    private var isVipTheme: Boolean = false
    private var mFragmentAdapter: FriendItemFragmentAdapter? = null
    /** 指示器配置 */
    private var mNavigatorAdapter: CommonNavigatorAdapter? = null
    /**
     * Kept so loadChannelData can call onPageSelected(0) directly, since the pager fires no
     * selection event for its initial page.
     */
    private var mPageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * Index of the selected page, set by onPageSelected and by the saved-tag lookup in
     * loadChannelData.
     */
    var curPosition = 0

    /** 内存缓存标签*/
    private val mChannelList = ArrayList<FriendTagListBean.Tag?>()
    /**
     * Read once when the activity is constructed; onPageScrolled uses it as the offset of a page
     * lying fully off-screen.
     */
    private val screenWidth: Int = ScreenUtils2.getScreenWidth(AppUtil.getContext())

    var cacheDataMap: MutableMap<String, FriendDynamicListBean> = mutableMapOf()
    /**
     * Entries are keyed by the string that event 46 carries; a matching entry is removed and its
     * is_collect set to "0".
     */
    var collectMap: MutableMap<String, FriendDynamicListBean.Dynamic> = mutableMapOf()

    companion object {

        // Opens the screen with a plain intent and passes no extras.
        fun start(context: Activity) {
            context.startActivity(Intent(context, FriendCircleMiYuAct::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_circle)
        // The views and adapters must exist before initData, because the load callback fills
        // mNavigatorAdapter and mFragmentAdapter and moves the pager.
        initView()
        initData()
        AppConfig.reportPage("pyqcp")
        // Registration is paired with deleteObserver in onDestroy.
        EventBroadcaster.getInstance().addObserver(this)
    }

    /** 相关控件初始化 */
    private fun initView() {
        // isTranslucentStatusBar returns true, so the top bar needs status-bar padding to sit
        // below the system icons.
        findViewById<View?>(R.id.view_top)?.let {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it)
        }

        findViewById<FrameLayout?>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        // The pager is set up before initIndicator, which binds the indicator to it.
        initVp()
        initIndicator()
        findViewById<LinearLayout?>(R.id.layout_error)?.setOnClickListener(this)

        findViewById<ImageView?>(R.id.iv_back)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.tv_my_collect)?.setOnClickListener(this)
    }

    fun showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = WProgressDialogWithNoBg.create(this)
        }
        waitDialog?.show()
    }

    fun dismissWaitDialog() {
        waitDialog?.dismiss()
    }

    /**
     * 初始化vp
     */
    private fun initVp() {
        // When there is no fragment manager the adapter stays null and the pager is left without
        // pages.
        mFragmentAdapter = if (supportFragmentManager == null) null else FriendItemFragmentAdapter(supportFragmentManager)
        findViewById<ViewPager?>(R.id.view_pager)?.adapter = mFragmentAdapter

        // The listener is also saved into mPageChangeListener through also, so it can be called by
        // hand after loading.
        findViewById<ViewPager?>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                curPosition = position
                // getOrNull skips positions that have no loaded tag, for example callbacks that
                // arrive before the list is filled.
                val tag = mChannelList.getOrNull(position) ?: return
                // The tag id is stored only for logged-in users, and loadChannelData reads it back
                // only under the same check.
                if (LoginHelper.isLogin()) {
                    CacheHelper.putProcessString(AppUtil.getContext(), "Business_key_friend_last_page_id", tag.tag_id)
                }

                val image = tag.image
                if (!TextUtils.isEmpty(image)) {
                    ImageLoader.load(this@FriendCircleMiYuAct, findViewById<ImageView?>(R.id.iv_top_bg), image, R.drawable.bg_friend_top_default)
                    // The theme changes only on a transition: moving between two image tags
                    // reloads the image but does not run updateTopUI again.
                    if (!isVipTheme) {
                        isVipTheme = true
                        updateTopUI()
                    }
                } else {
                    if (isVipTheme) {
                        isVipTheme = false
                        // Leaving an image tag puts back the plain background, and updateTopUI
                        // then restores the dark header colors.
                        findViewById<ImageView?>(R.id.iv_top_bg)?.setImageResource(R.drawable.bg_friend_white)
                        updateTopUI()
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // For logged-in users, or when AppConfig.isEnabled is true, the overlay stays
                // hidden on every scroll frame.
                if (LoginHelper.isLogin() || AppConfig.isEnabled()) {
                    updateVipView(false, "")
                    return
                }

                val tag = mChannelList.getOrNull(position) ?: return
                val isVipCurrent = tag.is_vip == "1"
                // An offset strictly between 0 and 1 means a drag is in progress, and position + 1
                // is the page coming in from the right.
                if (positionOffset != 0f && positionOffset != 1f) {
                    val tag1 = mChannelList.getOrNull(position + 1)
                    val isVipNext = tag1?.is_vip == "1"

                    // Non-VIP to VIP: the overlay enters with the next page. With screenWidth 1080
                    // and 270 px scrolled, translationX is 810, and it reaches 0 when the page
                    // settles.
                    if (!isVipCurrent && isVipNext) {
                        updateVipView(true, tag.tag_id)
                        findViewById<RealtimeBlurView?>(R.id.blur_bg)?.translationX = (screenWidth - positionOffsetPixels).toFloat()
                        findViewById<FriendCircleVipView?>(R.id.vip_view)?.translationX = (screenWidth - positionOffsetPixels).toFloat()
                    } else if (isVipCurrent && !isVipNext) {
                        updateVipView(true, tag.tag_id)
                        findViewById<RealtimeBlurView?>(R.id.blur_bg)?.translationX = (-positionOffsetPixels).toFloat()
                        findViewById<FriendCircleVipView?>(R.id.vip_view)?.translationX = (-positionOffsetPixels).toFloat()
                    } else if (isVipCurrent && isVipNext) {
                        updateVipView(true, tag.tag_id)
                        findViewById<RealtimeBlurView?>(R.id.blur_bg)?.translationX = 0f
                        findViewById<FriendCircleVipView?>(R.id.vip_view)?.translationX = (screenWidth - positionOffsetPixels).toFloat()
                        findViewById<FriendCircleVipView?>(R.id.vip_view_fake)?.let { ViewUtils.setVisible(it, true) }
                        findViewById<FriendCircleVipView?>(R.id.vip_view_fake)?.translationX = (-positionOffsetPixels).toFloat()
                    }
                } else {
                    // At rest, the overlay shows exactly when the current tag is VIP; translations
                    // are reset and the fake copy is hidden.
                    updateVipView(isVipCurrent, tag.tag_id)
                    findViewById<RealtimeBlurView?>(R.id.blur_bg)?.translationX = 0f
                    findViewById<FriendCircleVipView?>(R.id.vip_view)?.translationX = 0f
                    findViewById<FriendCircleVipView?>(R.id.vip_view_fake)?.let { ViewUtils.setVisible(it, false) }
                }
            }
        }.also { mPageChangeListener = it })
    }

    /**
     * Shows the overlay only for a VIP tag when the user is not logged in, and hides it otherwise.
     * The tracking call fires only while vip_view is GONE, so repeated scroll frames do not report
     * it again.
     */
    fun updateVipView(isVipTag: Boolean, tagId: String) {
        if (isVipTag && !LoginHelper.isLogin()) {
            if (findViewById<FriendCircleVipView?>(R.id.vip_view)?.visibility == View.GONE) {
                EventTracker.getInstance().track("80000308", "page", tagId, "", "", "show")
            }
            findViewById<FriendCircleVipView?>(R.id.vip_view)?.tagId = tagId
            findViewById<FriendCircleVipView?>(R.id.vip_view)?.let { ViewUtils.setVisible(it, true) }
            findViewById<RealtimeBlurView?>(R.id.blur_bg)?.let { ViewUtils.setVisible(it, true) }
        } else {
            findViewById<FriendCircleVipView?>(R.id.vip_view)?.let { ViewUtils.setVisible(it, false) }
            findViewById<RealtimeBlurView?>(R.id.blur_bg)?.let { ViewUtils.setVisible(it, false) }
        }
    }

    /**
     * Title views take their colors when getTitleView builds them, so notifyDataSetChanged is
     * needed to rebuild them with the current isVipTheme.
     */
    private fun updateTopUI() {
        findViewById<ImageView?>(R.id.iv_back)?.setImageResource(if (isVipTheme) R.drawable.ic_common_back_white else R.drawable.ic_common_back_black)
        findViewById<TextView?>(R.id.tv_title)?.setTextColor(if (isVipTheme) ResourceUtils.getColor(R.color.white) else ResourceUtils.getColor(R.color.color_333333))
        findViewById<TextView?>(R.id.tv_my_collect)?.setTextColor(if (isVipTheme) ResourceUtils.getColor(R.color.white) else ResourceUtils.getColor(R.color.color_333333))
        mNavigatorAdapter?.notifyDataSetChanged()
    }

    /**
     * 初始化指示器
     */
    private fun initIndicator() {
        val navigator = CommonNavigator(this)
        navigator.scrollPivotX = 0.5f
        navigator.isAdjustMode = true
        navigator.margin = DensityUtils.dp2px(6)
        mNavigatorAdapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mChannelList.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val scaleTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                val item = mChannelList.getOrNull(index)
                scaleTransitionPagerTitleView.text = item?.tag_name
                scaleTransitionPagerTitleView.textSize = 19f
                scaleTransitionPagerTitleView.minScale = 0.8f
                // Both colors are read at build time; in the image theme the selected and
                // unselected titles are both white.
                scaleTransitionPagerTitleView.normalColor = if (isVipTheme) ResourceUtils.getColor(R.color.white) else ResourceUtils.getColor(R.color.color_333333)
                scaleTransitionPagerTitleView.selectedColor = if (isVipTheme) ResourceUtils.getColor(R.color.white) else ResourceUtils.getColor(R.color.color_FF960A)
                // Tapping a title moves the pager to that index, which then fires the normal
                // selection logic.
                scaleTransitionPagerTitleView.setOnClickListener { findViewById<ViewPager?>(R.id.view_pager)?.setCurrentItem(index) }

                return scaleTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): PagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.lineWidth = DensityUtils.dp2px(18)
                indicator.roundRadius = ScreenUtils.dp2px(3f)
                // The indicator line is drawn in a transparent color, so it takes up no visible
                // space.
                indicator.setColors(AppUtil.getContext().resources.getColor(R.color.transparent))
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }
        navigator.adapter = mNavigatorAdapter
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = navigator
        // Keeps the title strip in step with pager scrolling and selection.
        ViewPagerHelper.bind(findViewById<MagicIndicator?>(R.id.magic_indicator), findViewById<ViewPager?>(R.id.view_pager))
    }


    /**
     * 页面数据初始化
     */
    private fun initData() {
        // 加载导航栏数据
        loadChannelData()
    }

    /**
     * 加载频道数据
     */
    private fun loadChannelData() {
        // Loads only while the list is empty. After a successful load, further calls return at
        // once; after a failure, a retry sends a new request.
        if (mChannelList.size > 0) {
            return
        }
        // The error view is hidden before the request and shown again by onFailure if the request
        // fails.
        findViewById<LinearLayout?>(R.id.layout_error)?.visibility = View.GONE
        showWaitDialog()
        HttpManager.request(ApiUrls.TAG_LIST, null, object : HttpCallback<FriendTagListBean?>() {

            override fun onSuccess(bean: FriendTagListBean?) {
                // The response can arrive after the activity is destroyed; in that case no views
                // are touched.
                if (this@FriendCircleMiYuAct.isDestroy) {
                    return
                }
                // The dialog is dismissed before the null checks, so it also closes when the
                // response carries no tags.
                dismissWaitDialog()

                if (bean == null) {
                    return
                }

                val tagList = bean.tag_list ?: return

                // The list is replaced, not appended to, so each tag appears only once per load.
                mChannelList.clear()
                mChannelList.addAll(tagList)
                findViewById<LinearLayout>(R.id.layout_error).visibility = View.GONE
                var lastTagId = ""
                if (LoginHelper.isLogin()) {
                    lastTagId = CacheHelper.getProcessString(AppUtil.getContext(), "Business_key_friend_last_page_id", "")
                }
                // The loop does not stop at the first match, so with duplicate tag ids the last
                // one wins; with no match curPosition keeps its earlier value.
                for (i in mChannelList.indices) {
                    if (lastTagId == mChannelList[i]?.tag_id) {
                        curPosition = i
                    }
                }
                mNavigatorAdapter?.notifyDataSetChanged()
                // The fragment adapter receives the same list that the indicator reads, so page
                // indices and titles line up.
                mFragmentAdapter?.setTags(tagList)

                // The pager already starts on page 0, so only a restored non-zero position needs
                // an explicit jump. Page 0 fires no selection event, so it is applied directly.
                if (curPosition != 0) {
                    findViewById<ViewPager?>(R.id.view_pager)?.currentItem = curPosition
                } else {
                    mPageChangeListener?.onPageSelected(0)
                }
            }

            // Shows the error view, and tapping it calls loadChannelData again.
            override fun onFailure(code: String, message: String) {
                if (this@FriendCircleMiYuAct.isDestroy) {
                    return
                }
                findViewById<LinearLayout>(R.id.layout_error).visibility = View.VISIBLE
                dismissWaitDialog()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_error -> {
                loadChannelData()
            }

            R.id.iv_back -> {
                finishSelf()
            }

            R.id.tv_my_collect -> {
                // checkLogin decides the gate; the collect screen opens only when it returns true.
                if (LoginHelper.checkLogin(this)) {
                    FriendCircleCollectMiYuAct.start(this)
                }
            }

        }
    }

    /**
     * 收到事件
     */
    override fun update(observable: Observable, o: Any) {
        // Notifications whose payload is not an EventMessage are ignored.
        val msg = o as? EventMessage ?: return
        when (msg.type) {
            // Hides the overlay only if the user is now logged in, but refreshes the pages in
            // every case.
            19 -> {
                if (LoginHelper.isLogin()) {
                    findViewById<FriendCircleVipView?>(R.id.vip_view)?.let { ViewUtils.setVisible(it, false) }
                    findViewById<RealtimeBlurView?>(R.id.blur_bg)?.let { ViewUtils.setVisible(it, false) }
                }
                mFragmentAdapter?.notifyDataSetChanged()
            }

            // msg.data is used as the key into collectMap; when no entry matches, nothing changes
            // and the pages are not refreshed.
            46 -> {
                collectMap ?: return
                val id = msg.data as? String ?: return
                if (collectMap?.isNotEmpty() == true) {
                    val collect = collectMap?.get(id)
                    collect?.let {
                        collectMap?.remove(id)
                        it.is_collect = "0"
                        mFragmentAdapter?.notifyDataSetChanged()
                    }
                }
            }

            // Hides the overlay and blur whatever the current tag or login state.
            50 -> {
                updateVipView(false, "")
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Without this call the broadcaster singleton would keep a reference to this activity and
        // keep calling update on it after destroy.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    /**
     * This is why initView pads view_top by the status-bar height.
     */
    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }

}
