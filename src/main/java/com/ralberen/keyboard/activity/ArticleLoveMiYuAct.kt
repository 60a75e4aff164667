/*
 * Shows one article category's subcategories as swipeable pages with a tab strip above them. The
 * category arrives as an intent extra. initView reads it, derives tag_id, styles the action bar
 * and attaches an empty pager adapter. initData then requests the subcategories by parent id, and
 * setData fills the adapter and builds the tab navigator bound to the pager. tag_id picks the log
 * id used to track page show, tab selection and close, and the activity stays registered with
 * EventBroadcaster from onCreate until onDestroy.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleLoveFragmentAdapter
import com.ralberen.keyboard.bean.ArticleLoveCategoryBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator2
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class ArticleLoveMiYuAct : BaseActivity(), View.OnClickListener, Observer {
    /**
     * Filled in initView from the intent extra, and null when start was called without a bean.
     */
    var categoryBean: ArticleLoveCategoryBean.ListBean? = null
    private var fragmentStateAdapter: ArticleLoveFragmentAdapter? = null
    // Page log ids, indexed by tag_id
    var logId = listOf("", "80000314", "80000316", "80000318", "80000320", "80000322")
    /**
     * Stays -1 until initView parses the bean's tag_id, and remains -1 for a missing or
     * non-numeric id. For example "3" gives 3 and so logId[3], while "abc" gives -1 and no
     * tracking.
     */
    var tag_id: Int = -1

    companion object {
        var CATEGORY_BEAN = "category_bean"
        /**
         * The bean is read back with getSerializableExtra, so it travels through the Serializable
         * extra overload.
         */
        fun start(
            context: Activity,
            bean: ArticleLoveCategoryBean.ListBean? = null
        ) {
            val intent = Intent(context, ArticleLoveMiYuAct::class.java)
            intent.putExtra(CATEGORY_BEAN, bean)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_love)
        // initView must run first because it sets categoryBean, which initData sends, and tag_id,
        // which the show tracking below reads.
        initView()
        initData()
        AppConfig.FeatureFlags.recordCode("laxjcp")
        EventBroadcaster.getInstance().addObserver(this)
        // getOrNull yields null for -1 or any index past the list's six entries, so those
        // categories are never tracked.
        logId.getOrNull(tag_id)?.let {
            EventTracker.getInstance().track(it, "page", "", "", "", "show")
        }
    }

    private fun initView() {
        categoryBean = intent.getSerializableExtra(CATEGORY_BEAN) as ArticleLoveCategoryBean.ListBean?
        tag_id = categoryBean?.tag_id?.toIntOrNull() ?: -1
        val title = categoryBean?.tag_name ?: ""
        initActionbar(false, title)
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        updateBackImageScaleType(ImageView.ScaleType.CENTER)
        setActionbarBottomLineVisible(View.GONE)
        val statusBackgroundView = findViewById<View>(R.id.view_top)
        ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), statusBackgroundView)
        // The pager starts with an adapter that has no categories, and its pages appear only once
        // setData passes the fetched list to it.
        fragmentStateAdapter = ArticleLoveFragmentAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager)?.adapter = fragmentStateAdapter
    }

    private fun initData() {
        // parent_id is the bean's raw tag_id string, or an empty string when there is no bean.
        HttpManager.request(
            ApiUrls.ARTICLE_LOVE_CATEGORY,
            hashMapOf(
                "parent_id" to
                        ((categoryBean?.tag_id) ?: "")
            ),
            object : HttpCallback<ArticleLoveCategoryBean>() {
                override fun onSuccess(bean: ArticleLoveCategoryBean?) {
                    // The response can arrive after the activity has closed, so it is dropped in
                    // that case.
                    if (isDestroy()) return
                    setData(bean)
                }

                override fun onFailure(code: String, message: String) {
                    // A failed request only shows the message, which leaves the pager and tab
                    // strip empty.
                    ToastUtils.show(message)
                }
            })
    }

    private fun setData(data: ArticleLoveCategoryBean?) {
        if (isDestroy() || data == null) return
        // A null or empty list returns before any navigator is built, so no tabs are shown.
        if (data.list.isNullOrEmpty()) return
        fragmentStateAdapter?.setCategories(data?.list, categoryBean)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.5F
        commonNavigator.isAdjustMode = true
        commonNavigator.margin = DensityUtils.dp2px(6)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // data.list is known to be non-empty here because of the check at the top of
                // setData.
                return data.list.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                // getOrNull leaves the title empty instead of throwing if index runs past the
                // list.
                simplePagerTitleView.text = data.list.getOrNull(index)?.tag_name
                simplePagerTitleView.textSize = 19f
                simplePagerTitleView.minScale = 0.8f
                simplePagerTitleView.normalColor = this@ArticleLoveMiYuAct.resources.getColor(R.color.color_666666)
                simplePagerTitleView.selectedColor = this@ArticleLoveMiYuAct.resources.getColor(R.color.color_333333)
                // A tap jumps the pager to this page, and the binding below then moves the tab
                // highlight to match.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.view_pager)?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val linePagerIndicator = LinePagerIndicator2(context)
                linePagerIndicator.mode = 2
                linePagerIndicator.lineWidth = DensityUtils.dp2px(23)
                linePagerIndicator.lineHeight = DensityUtils.dp2px(9)
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                linePagerIndicator.setLineBg(R.drawable.ic_friend_green_indicator)
                return linePagerIndicator
            }
        }
        findViewById<MagicIndicator>(R.id.magic_indicator)?.navigator = commonNavigator
        // The binding forwards pager scroll and selection to the indicator, so the tab highlight
        // follows swipes.
        ViewPagerHelper.bind(
            findViewById(R.id.magic_indicator),
            findViewById<ViewPager>(R.id.view_pager)
        )
        findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            // The event is logged under the parent category's log id, and the fifth argument
            // carries the tag_id of the selected subcategory taken from the same list the tabs
            // were built from.
            override fun onPageSelected(position: Int) {
                logId.getOrNull(tag_id)?.let {
                    EventTracker.getInstance().track(
                        it,
                        "page",
                        "",
                        "",
                        data.list?.get(position)?.tag_id,
                        "click"
                    )
                }
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    override fun update(observable: Observable, o: Any?) {
        if (o != null) {
            o as EventMessage
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the addObserver in onCreate, so the broadcaster does not keep sending
        // updates to a destroyed activity.
        EventBroadcaster.getInstance().deleteObserver(this)
        logId.getOrNull(tag_id)?.let {
            EventTracker.getInstance().track(it, "page", "", "", "", "close")
        }
    }

    override fun isTranslucentStatusBar(): Boolean = true
    override fun isDarkModel(): Boolean = true
}
