/*
 * Shows emoji categories as swipeable pages under a scaling tab strip. onCreate sets up the views,
 * requests the category list and registers with EventBroadcaster. A successful response goes to
 * setData, which fills the pager adapter, builds the tabs, links the indicator to the pager and
 * picks the first page to show. A failed request shows an error layout, and tapping it hides the
 * layout and sends the request again. The isHttpRequest flag stops requests from overlapping, and
 * onDestroy removes the observer that onCreate added.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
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
import com.ralberen.keyboard.adapter.ExpressionRankFragmentAdapter
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class ExpressionRankMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    companion object {

        var EMOJI_CATEGORY_BEAN = "emojiCategoryBean"
        var CURRENT_POSITION = "current_position"

        /**
         * Without a bean, no extra is added. initView then reads a null bean and a position of -1,
         * so setData looks for a category id that matches and finds none.
         */
        fun start(context: Activity, emojiCategoryBean: EmojiCategoryBean? = null) {
            val starter = Intent(context, ExpressionRankMiYuAct::class.java)
            if (emojiCategoryBean != null) {
                starter.putExtra(EMOJI_CATEGORY_BEAN, emojiCategoryBean)

            }

            context.startActivity(starter)
        }

        /**
         * Sends an explicit page index, so setData selects that page directly and skips matching
         * by category id.
         */
        fun start(context: Activity, position: Int) {
            val starter = Intent(context, ExpressionRankMiYuAct::class.java)
            starter.putExtra(CURRENT_POSITION, position)
            context.startActivity(starter)
        }
    }


    override fun isDarkModel(): Boolean {
        return true
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    /**
     * Set before each request and cleared in both callbacks. While a request is in flight,
     * initData returns at once, so repeated retry taps send only one request.
     */
    private var isHttpRequest = false

    private var view_pager: ViewPager? = null

    private var mFragmentStateAdapter: ExpressionRankFragmentAdapter? = null

    private var emojiCategoryBean: EmojiCategoryBean? = null

    private var magic_indicator: MagicIndicator? = null
    /**
     * -1 means the intent carried no CURRENT_POSITION, and setData then selects a page by category
     * id instead of by index.
     */
    private var position = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expression_rank)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        // The cast to a nullable type lets a missing extra become null instead of throwing.
        emojiCategoryBean = intent.getSerializableExtra(EMOJI_CATEGORY_BEAN) as EmojiCategoryBean?
        position = intent.getIntExtra(CURRENT_POSITION, -1)
        initActionbar(
            false,
            "表情排行榜"

        )
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        setActionbarBottomLineVisible(View.GONE)
        var view_top = findViewById<View>(R.id.view_top)
        if (view_top != null) {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), view_top)
        }
       var ff_top = findViewById<FrameLayout>(R.id.ff_top)
        if (ff_top != null) {
            ff_top.setBackground(null)
        }
        magic_indicator = findViewById(R.id.magic_indicator)
        view_pager = findViewById(R.id.view_pager)
        // The adapter starts with no categories. setData fills them in once the request succeeds.
        mFragmentStateAdapter =
            ExpressionRankFragmentAdapter(supportFragmentManager)
        view_pager?.setAdapter(mFragmentStateAdapter);
        // The error layout starts hidden. It is looked up again below only to attach the retry
        // click listener.
        var layout_error = findViewById<LinearLayout>(R.id.layout_error)
        if (layout_error != null) {
            ViewUtils.setVisible(layout_error, false)
        }
        layout_error = findViewById(R.id.layout_error)
        if (layout_error != null) {
            layout_error.setOnClickListener(this)
        }
    }


    private fun initData() {
        if (isHttpRequest) {
            return
        }
        isHttpRequest = true
        HttpManager.request(
            ApiUrls.EMOJI_CATEGORY_LIST,
            mapOf("category_type" to "1"),
            object : HttpCallback<List<EmojiCategoryBean>>() {
                // The flag is cleared before the isDestroy check, so it never stays set. Views are
                // touched only while the activity is alive.
                override fun onSuccess(list: List<EmojiCategoryBean>?) {
                    isHttpRequest = false
                    if (isDestroy) {
                        return
                    }

                    setData(list)
                    var layout_error = findViewById<LinearLayout>(R.id.layout_error)
                    if (layout_error != null) {
                        ViewUtils.setVisible(layout_error, false)
                    }
                }

                // The toast is shown before the isDestroy check, so it still appears if the
                // activity has already been destroyed.
                override fun onFailure(code: String, message: String) {
                    isHttpRequest = false
                    ToastUtils.showToast(message)
                    if (isDestroy) {
                        return
                    }

                    var layout_error = findViewById<LinearLayout>(R.id.layout_error)
                    if (layout_error != null) {
                        ViewUtils.setVisible(layout_error, true)
                    }
                }
            }
        )
    }

    /**
     * A null list returns early and leaves the pager and tabs empty. The caller still hides the
     * error layout in that case.
     */
    private fun setData(mDataList: List<EmojiCategoryBean>?) {
        if (isDestroy) {
            return
        }

        if (mDataList == null) {
            return
        }
        // Pager pages and tabs both come from mDataList, so the tab count and the page count
        // match.
        mFragmentStateAdapter?.categories = mDataList
        var commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isAdjustMode = true
        commonNavigator.setMargin(DensityUtils.dp2px(6))
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                // Guards the list lookup, so an index past the end gets a tab with no text instead
                // of an exception.
                if (mDataList.size > index) {
                    simplePagerTitleView.text = mDataList.get(index).name
                }
                simplePagerTitleView.setTextSize(19f)
                simplePagerTitleView.setMinScale(0.8f)
                simplePagerTitleView.normalColor = resources.getColor(R.color.color_CCCCCC)
                simplePagerTitleView.selectedColor =
                    resources.getColor(R.color.color_FF960A)
                // A tab tap moves the pager. The binding below keeps the tabs in step when the
                // user swipes instead.
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        view_pager?.setCurrentItem(index)
                    }
                })
                return simplePagerTitleView


            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.lineWidth=DensityUtils.dp2px(18)
                indicator.roundRadius = ScreenUtils.dp2px(3f)
                // The line indicator is drawn in a transparent color, so the selected tab shows
                // only through its scale and its selected color.
                indicator.setColors(AppUtil.getContext().resources.getColor(R.color.transparent))
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }

        magic_indicator?.setNavigator(commonNavigator)

        ViewPagerHelper.bind(magic_indicator, view_pager)

        view_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            // Logs event 80000050 with the id of the selected category. The safe calls cover a
            // null adapter or a null list, but not an index outside the list.
            override fun onPageSelected(index: Int) {
                EventTracker.getInstance()
                    .track(
                        "80000050", mFragmentStateAdapter?.categories?.get(index)?.id,
                        "", ""
                    )
            }


            override fun onPageScrollStateChanged(i: Int) {

            }
        })

        // With no position extra, the first category whose id equals the launch bean's id is
        // selected. For example, if the third item matches, index 2 is shown. If nothing matches,
        // the pager stays on its current page.
        if (position == -1) {
            for ((index, emojiCategoryBean) in mDataList.withIndex()) {
                if (emojiCategoryBean.id == this.emojiCategoryBean?.id) {
                    view_pager?.setCurrentItem(index)
                    break
                }

            }
        } else {
            // The index comes straight from the intent and is not checked against mDataList here.
            view_pager?.setCurrentItem(this.position)
        }

    }


    /**
     * Retry path: hides the error layout and requests again. If a request is still in flight, the
     * isHttpRequest guard in initData makes this a no-op.
     */
    override fun onClick(view: View) {
        when (view!!.id) {

            R.id.layout_error -> {
                var layout_error = findViewById<LinearLayout>(R.id.layout_error)
                if (layout_error != null) {
                    ViewUtils.setVisible(layout_error, false)
                }
                initData()
            }

        }
    }

    /**
     * Casts each broadcast payload to EventMessage, but does nothing further with it.
     */
    override fun update(observable: Observable, o: Any) {
        val eventMessage = o as EventMessage
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addObserver call in onCreate, so the broadcaster stops holding and
        // notifying this activity after it is destroyed.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

}
