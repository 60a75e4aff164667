/*
 * Shows one category of common phrases in a three-column grid. The category is taken from the
 * launching intent. start packs the category and a hot category as serializable extras. onCreate
 * sets the layout, then initView reads the extras, styles a transparent action bar and builds the
 * adapter. initData then fills that adapter with the category's list. The activity observes
 * EventBroadcaster from onCreate until onDestroy.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.PhraseCategoryTextAdapter
import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.cyralin.llibrary.utils.AppUtil
import kotlinx.android.synthetic.main.activity_phrase_category.*

import java.util.Observable
import java.util.Observer

/**
 * 常用语
 */
class PhraseCategoryMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    //空视图
    private var emptyView: View? = null
    private var mPhraseCategoryBean: PhraseCategoryBean? = null
    private var mHotPhraseCategoryBean: PhraseCategoryBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_category)
        // initView must run first, because it reads the extras and creates the adapter that
        // initData fills.
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private var mPhraseCategoryThemeAdapter: PhraseCategoryTextAdapter? = null

    private fun initView() {
        // The nullable cast yields null when the extra is absent, as when start was called without
        // a category.
        mPhraseCategoryBean = intent.getSerializableExtra(PHRASE_CATEGORY_BEAN) as PhraseCategoryBean?
        mHotPhraseCategoryBean = intent.getSerializableExtra(HOT_PHRASE_CATEGORY_BEAN) as PhraseCategoryBean?
        if (view_top != null) {
            // Status-bar padding is applied only when the layout provides view_top.
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), view_top)
        }
        ff_top?.setBackgroundResource(R.color.transparent)
        // The title falls back to "主题" when no category was passed.
        initActionbar(false, this.mPhraseCategoryBean?.name ?: "主题")
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        updateBackImageScaleType(ImageView.ScaleType.CENTER)
        setActionbarBottomLineVisible(View.GONE)
        recycler_view?.layoutManager = GridLayoutManager(this@PhraseCategoryMiYuAct, 3)
        mPhraseCategoryThemeAdapter = PhraseCategoryTextAdapter()
        recycler_view?.adapter = mPhraseCategoryThemeAdapter
        // The empty view is inflated without a parent. It is attached to the adapter with
        // isUseEmpty(true), so a category without phrases shows the common empty layout.
        emptyView = LayoutInflater.from(this@PhraseCategoryMiYuAct).inflate(R.layout.layout_common_empty, null)
        mPhraseCategoryThemeAdapter?.emptyView = emptyView
        mPhraseCategoryThemeAdapter?.isUseEmpty(true)
    }

    private fun initData() {
        // With no category bean, the safe call hands null to setNewData.
        this.mPhraseCategoryThemeAdapter?.setNewData(this.mPhraseCategoryBean?.list)
    }

    override fun onClick(view: View) {
        val id = view.id
    }

    override fun update(observable: Observable, o: Any) {
        val msg = o as EventMessage
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    companion object {
        var PHRASE_CATEGORY_BEAN = "PHRASE_CATEGORY_BEAN"
        var HOT_PHRASE_CATEGORY_BEAN = "HOT_PHRASE_CATEGORY_BEAN"


        fun start(context: Activity, mPhraseCategoryBean: PhraseCategoryBean? = null, mHotPhraseCategoryBean: PhraseCategoryBean? = null) {
            val phraseCategoryIntent = Intent(context, PhraseCategoryMiYuAct::class.java)
            // Both extras are attached only when the main category is non-null, so a hot category
            // passed alone is dropped. Because the context is an Activity, startActivity needs no
            // new-task flag.
            if (mPhraseCategoryBean != null) {
                phraseCategoryIntent.putExtra(this.PHRASE_CATEGORY_BEAN, mPhraseCategoryBean)
                phraseCategoryIntent.putExtra(this.HOT_PHRASE_CATEGORY_BEAN, mHotPhraseCategoryBean)
            }
            context.startActivity(phraseCategoryIntent)
        }
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }
}
