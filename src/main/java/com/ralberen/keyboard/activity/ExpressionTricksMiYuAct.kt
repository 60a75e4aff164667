/*
 * Shows the emoji categories returned by the server as swipeable pages, with a row of scaling
 * title tabs and a line indicator above them. start() passes an optional category bean to the
 * activity. onCreate runs initView, which reads that bean and attaches a still-empty fragment
 * adapter to the ViewPager. It then runs initData, which requests categories of type "2". On
 * success, bindCategories fills the adapter, builds the tab navigator, links it to the pager,
 * moves to the page whose id matches the passed bean, and tracks later page selections. The
 * activity registers with EventBroadcaster in onCreate and unregisters in onDestroy.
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
import com.ralberen.keyboard.adapter.ExpressionTricksFragmentAdapter
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class ExpressionTricksMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Filled from the intent extra in initView. Its id picks the page that bindCategories opens
     * first. When it is null, that loop compares each id against null.
     */
    var emojiCategoryBean: EmojiCategoryBean? = null
    /**
     * Created in initView before the request returns, so the pager has an adapter from the start.
     * bindCategories later supplies the list that both the pages and the tabs are built from.
     */
    private var fragmentAdapter: ExpressionTricksFragmentAdapter? = null

    companion object {

        private var emojiKey = "emojiCategoryBean"
        /**
         * start() writes the extra and initView reads it through this one property. The bean only
         * arrives if the key is the same at both points.
         */
        var EMOJI_CATEGORY_BEAN: String
            get() = emojiKey
            set(value) {
                emojiKey = value
            }

        /**
         * When no bean is given, a null extra is stored and initView reads back null.
         */
        fun start(context: Activity, emojiCategoryBean: EmojiCategoryBean? = null) {
            val intent = Intent(context, ExpressionTricksMiYuAct::class.java)
            intent.putExtra(EMOJI_CATEGORY_BEAN, emojiCategoryBean)
            context.startActivity(intent)
        }
    }

    override fun isDarkModel(): Boolean = true

    override fun isTranslucentStatusBar(): Boolean = true

    /**
     * initView must run before initData, because bindCategories uses fragmentAdapter and the views
     * that initView sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expression_tricks)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        // The cast is to a nullable type, so a missing extra gives null instead of throwing.
        emojiCategoryBean = intent.getSerializableExtra(EMOJI_CATEGORY_BEAN) as EmojiCategoryBean?
        initActionbar(false, "推荐套图")
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        updateBackImageScaleType(ImageView.ScaleType.CENTER)
        setActionbarBottomLineVisible(View.GONE)
        findViewById<View>(R.id.view_top)
        ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), findViewById(R.id.view_top))
        fragmentAdapter = ExpressionTricksFragmentAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager)?.adapter = fragmentAdapter
    }

    private fun initData() {
        val map = HashMap<String, String>()
        map["category_type"] = "2"
        HttpManager.requestDaily(ApiUrls.CATEGORY, map, object : HttpCallback<List<EmojiCategoryBean>>() {
            override fun onSuccess(t: List<EmojiCategoryBean>?) {
                // The response can arrive after the activity is destroyed; returning early avoids
                // touching its views.
                if (isDestroy) {
                    return
                }
                bindCategories(t)
            }

            // On failure only a toast is shown, and the pager keeps its empty adapter.
            override fun onFailure(code: String, message: String) {
                ToastUtils.showToast(message)
            }
        })
    }

    private fun bindCategories(t: List<EmojiCategoryBean>?) {
        if (isDestroy) {
            return
        }
        // A null body leaves the adapter and the tabs untouched.
        if (t == null) {
            return
        }
        // The tab count below uses the same list t, so tab i and page i refer to the same
        // category.
        fragmentAdapter?.categories = t
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isAdjustMode = true
        commonNavigator.margin = DensityUtils.dp2px(6)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return t.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                // Guards against an index past the list, which would leave the tab without text.
                if (t.size > index) {
                    simplePagerTitleView.text = t[index].name
                }
                simplePagerTitleView.textSize = 19f
                simplePagerTitleView.minScale = 0.8f
                simplePagerTitleView.normalColor = resources.getColor(R.color.color_CCCCCC)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.color_333333)
                // Tapping a tab moves the pager. ViewPagerHelper.bind then makes the indicator
                // follow the pager.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.view_pager)?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.lineWidth = DensityUtils.dp2px(18)
                indicator.roundRadius = ScreenUtils.dp2px(3f)
                indicator.setColors(AppUtil.getContext().resources.getColor(R.color.selected_color))
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.magic_indicator)?.navigator = commonNavigator
        // Forwards pager scroll and selection to the indicator, so swiping moves the tabs.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), findViewById(R.id.view_pager))
        // Linear search for the passed category. If the third item matches, i is 2 and the pager
        // opens page 2. If no item matches, the current page is left unchanged.
        var i: Int = 0
        for (item in t) {
            if (item.id == emojiCategoryBean?.id) {
                findViewById<ViewPager>(R.id.view_pager)?.currentItem = i
                break
            }
            i++
        }
        // Added after the initial jump, so that programmatic selection is not tracked; only later
        // selections are.
        findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Looks up the category id by position in the adapter's list, which is the list
                // set in bindCategories.
                EventTracker.getInstance().track("80000062", fragmentAdapter?.categories?.get(position)?.id, "", "")
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {

        }
    }

    override fun update(observable: Observable, o: Any?) {
        if (o != null) {
            val message = o as EventMessage
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the observer that was added in onCreate, so the broadcaster no longer calls
        // update on a destroyed activity.
        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
