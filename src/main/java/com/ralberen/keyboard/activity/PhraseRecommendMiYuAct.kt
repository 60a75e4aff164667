/*
 * Shows the phrase themes of one phrase category, passed in through the intent, in a RecyclerView
 * whose adapter switches between loading, empty and error state views. onCreate builds the views
 * in initView, fills the adapter from the category's list in initData, then registers the activity
 * with the EventBroadcaster, which onDestroy undoes. Pressing reload on the error view shows the
 * loading view and calls getThemeList. getThemeList requests themes for the first cached phrase
 * tab and fills the same adapter from its callback.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.PhraseThemeAdapter
import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ContextUtils
import java.util.Observable
import java.util.Observer

/**
 * 短语推荐页面
 */
class PhraseRecommendMiYuAct : BaseActivity(),View.OnClickListener, Observer {

    //短语一级分类对象
    private var phraseCategoryBean: PhraseCategoryBean? = null

    /**
     * Each path that changes the list sets stateView and calls setStateEnabled(true) before
     * setData, so the chosen state view is in place when the new data arrives.
     */
    private var phraseThemeAdapter: PhraseThemeAdapter? = null

    /**
     * The loading, error and empty views are inflated once in initView with no parent and reused
     * as the adapter's stateView on every reload.
     */
    private var loadView: View? = null

    private var errorView: View? = null

    private var emptyView: View? = null

    /**
     * The first tab from UserManager; its id is sent as typeid in getThemeList.
     */
    private var emojiTab: AppCloudBean.EmojiTab? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_recommend)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)

    }

    private fun initView() {
        // start only adds this extra when the bean is non-null, so this can be null, and initData
        // then passes a null list to the adapter.
        phraseCategoryBean = intent.getSerializableExtra(PHRASE_CATEGORY_BEAN) as PhraseCategoryBean?
        if (findViewById<View?>(R.id.view_top) != null) {
            ScreenUtils2.setStatusBarPadding(ContextUtils.getContext(), findViewById<View?>(R.id.view_top))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.recycler_view)?.run {
            layoutManager = LinearLayoutManager(this@PhraseRecommendMiYuAct)
        }

        phraseThemeAdapter = PhraseThemeAdapter()
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = phraseThemeAdapter
        loadView = LayoutInflater.from(this).inflate(R.layout.layout_common_loading_anim, null)
        val footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom_no_more, null)
        errorView = LayoutInflater.from(this).inflate(R.layout.layout_common_error, null)
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_common_empty, null)

        // This id comes from another library's R class, and onClick must match the same id to
        // handle reload.
        errorView?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)
            ?.setOnClickListener(this)

        phraseThemeAdapter?.addFooterView(footerView)

        ImageLoader.loadImage(
            this,
            findViewById<ImageView>(R.id.iv_image),
            R.drawable.ic_phrase_theme_top_bg
        )

        // The loading view is set first, but initData runs right after onCreate calls this method
        // and swaps it for the empty view.
        phraseThemeAdapter?.stateView = loadView
        phraseThemeAdapter?.setStateEnabled(true)
    }

    private fun initData() {
        val emojiTabs = UserManager.getPhraseTabList()

        // getOrNull(0) gives null for an empty or null tab list instead of throwing.
        emojiTab = emojiTabs?.getOrNull(0)

        phraseThemeAdapter?.itemType = 2
        phraseThemeAdapter?.stateView = emptyView
        phraseThemeAdapter?.setStateEnabled(true)
        phraseThemeAdapter?.setData(phraseCategoryBean?.list)

    }

    private fun getThemeList() {
        // isNullOrEmpty is also true when emojiTab itself is null, so no request is sent and the
        // empty view is shown.
        if(emojiTab?.id.isNullOrEmpty()){
            phraseThemeAdapter?.stateView = emptyView
            phraseThemeAdapter?.setStateEnabled(true)
            phraseThemeAdapter?.setData(null)
            return
        }

        val params = HashMap<String, String?>()
        params["typeid"] = emojiTab?.id
        params["datatype"] = "1"
        HttpManager.request(
            ApiUrls.PHRASE_THEME_LIST,
            params,
            false,
            object : HttpCallback<ArrayList<PhraseThemeBean>>() {
                override fun onSuccess(data: ArrayList<PhraseThemeBean>?) {
                    // The response can arrive after the activity is destroyed, and this check
                    // keeps it from updating the adapter then.
                    if (this@PhraseRecommendMiYuAct.isDestroy)
                        return
                    phraseThemeAdapter?.stateView = emptyView
                    phraseThemeAdapter?.setStateEnabled(true)
                    phraseThemeAdapter?.setData(data)
                }

                override fun onFailure(code: String?, msg: String?) {
                    // The error view holds the reload button, so the user can retry from here
                    // through onClick.
                    phraseThemeAdapter?.stateView = errorView
                    phraseThemeAdapter?.setStateEnabled(true)
                    phraseThemeAdapter?.setData(null)
                }
            }
        )

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> {
                finish()
            }
            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                // Clears the old items and shows the loading view before the request, so stale
                // themes are not shown while waiting.
                phraseThemeAdapter?.stateView = loadView
                phraseThemeAdapter?.setStateEnabled(true)
                phraseThemeAdapter?.setData(null)
                getThemeList()
            }

        }
    }

    override fun update(observable: Observable, o: Any) {
        o as EventMessage
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun onDestroy() {
        // Sends the tracking event each time the page is destroyed, whether by the back button or
        // otherwise.
        EventTracker.getInstance().track("80000106","entry","","","","click")
        super.onDestroy()
        // Pairs with addObserver in onCreate, so the broadcaster keeps no reference to the
        // destroyed activity.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    companion object {
        /**
         * The extra key shared by start, which writes it, and initView, which reads it.
         */
        var PHRASE_CATEGORY_BEAN = "PHRASE_CATEGORY_BEAN"

        fun start(context: Activity, mPhraseCategoryBean: PhraseCategoryBean? = null) {
            val intent = Intent(context, PhraseRecommendMiYuAct::class.java)
            if (mPhraseCategoryBean != null) {
                intent.putExtra(PHRASE_CATEGORY_BEAN, mPhraseCategoryBean)
            }
            context.startActivity(intent)
        }

    }

}
