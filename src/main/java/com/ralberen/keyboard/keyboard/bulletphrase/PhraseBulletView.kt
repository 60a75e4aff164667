/*
 * Shows a phrase theme's groups as a flat, scrollable list with a footer, fetching them from the
 * server on demand. The adapter variant is picked once when the view is built. setData must supply
 * the theme, page type and listener before loadPhrase can do anything. loadPhrase switches between
 * the loading and error layouts and calls onLoadSuccess, which flattens every category's askList
 * into GroupBean rows tagged with their category. A scroll listener keeps selectedIndex at the
 * category of the first visible row.
 */
package com.ralberen.keyboard.keyboard.bulletphrase

import com.ralberen.keyboard.core.LoginHelper
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.NormalPhraseAdapter
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.core.VipPhraseAdapter
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.core.ILoadCallbackListener
import com.ralberen.keyboard.core.ILoadData
import com.ralberen.keyboard.core.OnUpdatePageListener
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.text.StringUtils
import kotlinx.android.synthetic.main.phrase_bullet_view_layout.view.*

class PhraseBulletView : FrameLayout, ILoadData {
    var mOnUpdatePageListener: OnUpdatePageListener? = null
    private var mThemeBean: PhraseThemeBean? = null
    // categoryIndex of the first visible row; only the scroll listener writes it, and it stays 0
    // until a scroll happens.
    private var selectedIndex: Int = 0
    private var isSelectedEnd: Boolean = false
    // Guards against overlapping requests: it is set before the request starts and cleared in both
    // the success and failure callbacks.
    var isRequest = false

    val mContext: Context = context
    private val mBulletPhraseThirdLevelAdapter: BaseQuickAdapter<PhraseThemeDetailBean.GroupBean, *>
    private val mThirdLinearLayoutManager: LinearLayoutManager
    private val mLoadingAnimation: Animation
    private var mPageType: Int = 1

    constructor(mContext: Context, attributeSet: AttributeSet? = null) : super(mContext, attributeSet) {
        this.mContext = mContext
        // The VIP adapter is used only when the popup goods flag is "1" and the user is VIP; the
        // choice is fixed for the life of this view.
        mBulletPhraseThirdLevelAdapter = if (UserManager.getPopupGoods()?.brush_info_onoff == "1" && LoginHelper.isVip()) {
            VipPhraseAdapter()
        } else {
            NormalPhraseAdapter()
        }
        mThirdLinearLayoutManager = LinearLayoutManager(mContext)
        mLoadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_rotation)
        LayoutInflater.from(mContext).inflate(R.layout.phrase_bullet_view_layout, this)
        quick_phrases_view_rv.layoutManager = mThirdLinearLayoutManager
        quick_phrases_view_rv.adapter = mBulletPhraseThirdLevelAdapter
        // The footer is inflated without a parent; tapping it asks the listener to update the page
        // with true.
        val mThirdFooter = LayoutInflater.from(mContext).inflate(R.layout.layout_phrase_theme_detail_footer, null)
        mThirdFooter.findViewById<View>(R.id.layout_footer).setOnClickListener {
            mOnUpdatePageListener?.onUpdatePage(true)
        }
        // Once the footer is added, loadPhrase reads an itemCount above 1 as meaning phrase rows
        // are already present.
        mBulletPhraseThirdLevelAdapter.addFooterView(mThirdFooter)
        quick_phrases_view_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // While isSelectedEnd is true, exactly one scroll event is skipped and the flag is
                // reset.
                if (isSelectedEnd) {
                    isSelectedEnd = false
                    return
                }
                // Remember the category of the first visible group
                val top = with(recyclerView.layoutManager as? LinearLayoutManager) {
                    this?.findFirstVisibleItemPosition() ?: 0
                }
                // getOrNull falls back to category 0 when the position is outside the data, e.g.
                // -1 on an empty list or the footer's position.
                val index = mBulletPhraseThirdLevelAdapter.data?.getOrNull(top)?.categoryIndex ?: 0
                if (selectedIndex != index) {
                    selectedIndex = index
                }
            }
        })
        // Android plays an animation repeatCount + 1 times, so the spinner turns 11 times and then
        // stops, even if the request is still running.
        mLoadingAnimation.repeatCount = 10
    }

    // Only stores its arguments and loads nothing; call it before loadPhrase, which exits early
    // while the theme id is null or empty.
    fun setData(themeBean: PhraseThemeBean?, pageType: Int, onUpdatePageListener: OnUpdatePageListener?) {
        this.mThemeBean = themeBean
        this.mPageType = pageType
        this.mOnUpdatePageListener = onUpdatePageListener
    }

    // Each of the early returns below skips the callback entirely: rows already shown, no theme
    // id, or a request already in flight.
    override fun loadPhrase(loadCallback: ILoadCallbackListener?) {
        if (mBulletPhraseThirdLevelAdapter.itemCount > 1) return
        if (mThemeBean?.id.isNullOrEmpty()) return
        if (isRequest) {
            return
        }
        isRequest = true
        showLoadingView()
        val params = hashMapOf(Pair("typeid", mThemeBean?.id), Pair("datatype", "2"))
        HttpManager.request(ApiUrls.PHRASE_LIST, params, false, object : HttpCallback<ArrayList<PhraseThemeDetailBean>>() {
            override fun onSuccess(result: ArrayList<PhraseThemeDetailBean>?) {
                isRequest = false
                onLoadSuccess(result, loadCallback)
            }

            override fun onFailure(code: String?, msg: String?) {
                isRequest = false
                onLoadError(loadCallback)
            }
        })
    }

    fun onLoadSuccess(secondLevelList: ArrayList<PhraseThemeDetailBean>?, loadCallback: ILoadCallbackListener?) {
        hideLoadingView()
        // A null or empty result counts as a failure, so the callback gets onLoadError through
        // showErrorView instead of onLoadSuccess.
        if (StringUtils.isEmpty(secondLevelList)) {
            showErrorView(loadCallback)
            return
        }
        loadCallback?.onLoadSuccess()
        if (quick_phrases_view_rv.visibility == View.GONE) {
            quick_phrases_view_rv.visibility = View.VISIBLE
        }
        val mAllPhrases = mutableListOf<PhraseThemeDetailBean.GroupBean>()
        secondLevelList?.forEachIndexed { categoryIndex, group ->
            group?.scrollToPosition = mAllPhrases.size
            group?.askList?.forEachIndexed { _, messages ->
                mAllPhrases.add(PhraseThemeDetailBean.GroupBean().apply {
                    this.colorIndex = CategoryColor.randomColorIndex()
                    this.messages = messages
                    this.categoryIndex = categoryIndex
                    this.categoryId = group.id
                    // The size is read before the row is added, so only rows 0–5 of the whole
                    // flattened list get isShow true.
                    this.isShow = mAllPhrases.size < 6
                })
            }
        }
        // Both branches pass the same arguments; the smart cast to each concrete adapter type
        // decides which setData is called.
        if (mBulletPhraseThirdLevelAdapter is NormalPhraseAdapter) {
            mBulletPhraseThirdLevelAdapter.setData(mAllPhrases, mThemeBean, mPageType,mOnUpdatePageListener)
        } else if (mBulletPhraseThirdLevelAdapter is VipPhraseAdapter) {
            mBulletPhraseThirdLevelAdapter.setData(mAllPhrases, mThemeBean, mPageType,mOnUpdatePageListener)
        }
    }

    fun onLoadError(loadCallback: ILoadCallbackListener?) {
        showErrorView(loadCallback)
    }

    private fun hideLoadingView() {
        // Any exception while stopping the spinner is reported through BugTagsManager and printed
        // instead of propagating.
        try {
            mLoadingAnimation.cancel()
            iv_request_loading.clearAnimation()
            iv_request_loading.visibility = View.GONE
            if (rl_request_loading_content.visibility == View.VISIBLE) rl_request_loading_content.visibility = View.GONE
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
            e.printStackTrace()
        }
    }

    // Also hides a leftover error layout, so a retry started from the reload button replaces the
    // error with the spinner.
    private fun showLoadingView() {
        if (rl_request_loading_content.visibility == View.GONE)
            rl_request_loading_content.visibility = View.VISIBLE
        if (iv_request_loading.visibility == View.GONE)
            iv_request_loading.visibility = View.VISIBLE
        if (layout_error.visibility == View.VISIBLE)
            layout_error.visibility = View.GONE
        iv_request_loading.startAnimation(mLoadingAnimation)
    }

    // Tells the callback first, then stops the spinner. The loading container stays visible
    // because it holds the error layout.
    private fun showErrorView(loadCallback: ILoadCallbackListener?) {
        loadCallback?.onLoadError()
        hideLoadingView()
        if (rl_request_loading_content.visibility == View.GONE)
            rl_request_loading_content.visibility = View.VISIBLE
        if (layout_error.visibility == View.GONE) {
            layout_error.visibility = View.VISIBLE
        }
        layout_error_text?.typeface = FontUtils.getTypeface(true)
        layout_error_reload?.typeface = FontUtils.getTypeface(true)
        // Each error replaces the reload listener, so a retry uses the most recent callback and
        // goes through loadPhrase's guards again.
        layout_error_reload?.setOnClickListener { loadPhrase(loadCallback) }
    }
}
