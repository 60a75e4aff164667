/*
 * Shows recommended phrase themes in a two-column grid, with a spinner while loading and an error
 * item with a reload button on failure. initView builds the grid, adapter and error view;
 * loadPhrase asks a PhraseBulletLoader for themes and sends the HTTP result to onLoadSuccess or
 * onLoadError. Both outcomes tell the caller's ILoadCallbackListener. showErrorView keeps that
 * listener in loadCallback, so the reload button reports to the same listener.
 */
package com.ralberen.keyboard.keyboard.bulletphrase

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.ILoadCallbackListener
import com.ralberen.keyboard.core.ILoadData
import com.ralberen.keyboard.core.OnUpdatePageListener
import com.ralberen.keyboard.core.PhraseBulletLoader
import com.ralberen.keyboard.core.PhraseBulletRecommendAdapter
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.text.StringUtils
import kotlinx.android.synthetic.main.layout_common_error.view.*
import kotlinx.android.synthetic.main.phrase_bullet_recommend_page_layout.view.*

/**
 * Grid of recommended phrase themes with a loading spinner and an error view.
 */

class PhraseBulletRecommendView : FrameLayout, ILoadData {

    var mUpdatePageListener: OnUpdatePageListener? = null
    val mContext: Context = context

    private var mPhraseThemes: ArrayList<PhraseThemeBean> = ArrayList()
    private var mPhraseThemeAdapter: PhraseBulletRecommendAdapter? = null
    // Page type handed to the adapter by setData; stays 1 until setData is called.
    private var mPageType = 1
    private var mLoadingAnimation: Animation? = null
    private var mPhraseBulletLoader: PhraseBulletLoader? = PhraseBulletLoader()
    var mErrorView: View? = null
    var loadCallback: ILoadCallbackListener? = null
    constructor(context: Context) : super(context) {
        mContext = context
        initView()

    }

    // The adapter is created during construction, so the page type and listener reach it at once.
    fun setData(pageType: Int, updatePageListener: OnUpdatePageListener?) {
        mPageType = pageType
        mUpdatePageListener = updatePageListener
        mPhraseThemeAdapter?.setPageAndListener(mPageType, updatePageListener)
    }
    fun initView() {

        LayoutInflater.from(mContext).inflate(R.layout.phrase_bullet_recommend_page_layout, this)

        recycler_recommend?.layoutManager = GridLayoutManager(mContext, 2)
        mPhraseThemeAdapter = PhraseBulletRecommendAdapter(mContext)
        recycler_recommend?.adapter = mPhraseThemeAdapter
        // Inflated with no parent and handed to the adapter, which shows or hides it through
        // setErrorViewVisible.
        mErrorView = LayoutInflater.from(mContext).inflate(R.layout.layout_common_error, null)
        mPhraseThemeAdapter?.setErrorView(mErrorView)
        mErrorView?.layout_error_text?.typeface = FontUtils.getTypeface(true)
        mErrorView?.layout_error_reload?.typeface = FontUtils.getTypeface(true)
        // Reload passes the loadCallback field, which showErrorView sets before the error view
        // becomes visible.
        mErrorView?.layout_error_reload?.setOnClickListener { loadPhrase(loadCallback) }
        mPhraseThemeAdapter?.setErrorViewVisible(false)

        mLoadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_rotation)
        // The rotation repeats until hideLoadingView cancels it.
        mLoadingAnimation?.repeatCount = 10

    }

    // The spinner shows only when item count minus extra items is zero or less. With 3 items and 1
    // extra, 2 themes are already shown, so the grid stays as is while new data loads.
    override fun loadPhrase(loadCallbak: ILoadCallbackListener?) {
       // Show the spinner while the adapter holds no content items
       if ((mPhraseThemeAdapter?.itemCount ?: 0) - (mPhraseThemeAdapter?.getExtraItemCount() ?: 0) <= 0) {
           showLoadingView()
       }
       mPhraseBulletLoader?.loadRecommendThemes(object : HttpCallback<ArrayList<PhraseThemeBean>>() {
           override fun onSuccess(result: ArrayList<PhraseThemeBean>?) {
               onLoadSuccess(result, loadCallbak)
           }

           override fun onFailure(code: String?, msg: String?) {
               onLoadError(loadCallbak)
           }
       })

    }

    fun onLoadSuccess(phraseThemes: ArrayList<PhraseThemeBean>?, loadCallback: ILoadCallbackListener?) {

        // A null or empty result counts as a failure and shows the error item instead of clearing
        // the grid.
        if (StringUtils.isEmpty(phraseThemes)) {
            showErrorView(loadCallback)
        } else {
            // The caller hears of success before the grid data is replaced.
            loadCallback?.onLoadSuccess()
            mPhraseThemeAdapter?.setErrorViewVisible(false)
            hideLoadingView()
            if (!StringUtils.isEmpty(phraseThemes) && phraseThemes != null) {
                // The backing list is refilled in place, and the adapter gets a separate copy made
                // by toList.
                mPhraseThemes.clear()
                mPhraseThemes.addAll(phraseThemes)
                mPhraseThemeAdapter?.setData(mPhraseThemes?.toList())
            }
        }
    }

    fun onLoadError(loadCallback: ILoadCallbackListener?){
        showErrorView(loadCallback)
        // Refreshes the grid so the newly visible error item is drawn.
        mPhraseThemeAdapter?.notifyDataSetChanged()
    }


    // Any exception is reported through BugTagsManager and swallowed, so the load result still
    // reaches the adapter.
    private fun hideLoadingView() {
        try {
            mLoadingAnimation?.cancel()
            iv_loading?.clearAnimation()
            iv_loading?.visibility = View.GONE
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
            e.printStackTrace()
        }
    }

    private fun showLoadingView() {
        if (iv_loading?.visibility == View.GONE) {
            iv_loading?.visibility = View.VISIBLE
        }
        // The animation restarts on every call, even when the spinner is already visible.
        iv_loading?.startAnimation(mLoadingAnimation)
    }

    private fun showErrorView(loadCallback: ILoadCallbackListener?) {
        // Stores the listener for the reload button before telling it about the error.
        this.loadCallback = loadCallback
        loadCallback?.onLoadError()
        hideLoadingView()
        mPhraseThemeAdapter?.setErrorViewVisible(true)
    }
}
