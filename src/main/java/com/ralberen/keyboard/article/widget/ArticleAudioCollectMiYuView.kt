/*
 * A collect toggle for a course's serues. setData copies sessionid and is_collect into the view,
 * and from then on the tv_collect selected state is the local record of whether the item is
 * collected. A click checks login, then calls removeCollect or addCollect based on that state.
 * Each request posts the sessionid through HttpManager. On success it updates both the bean's
 * is_collect and the button; on failure it toasts the server message. Until setData supplies a
 * sessionid, clicks do nothing.
 */
package com.ralberen.keyboard.article.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.CourseVideoBean
import com.cyralin.llibrary.utils.ToastUtils

class ArticleAudioCollectMiYuView(val mContext: Context?, attrs: AttributeSet? = null) : ConstraintLayout(mContext, attrs), View.OnClickListener {

    var courseVideoBean: CourseVideoBean? = null

    /**
     * Copied from serues in setData. A null or empty value blocks both requests.
     */
    var sessionid: String? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_article_audio_collect, this)
        findViewById<TextView>(R.id.tv_collect)?.setOnClickListener(this)
    }

    fun setData(courseVideoBean: CourseVideoBean?) {
        this.courseVideoBean = courseVideoBean
        sessionid = this.courseVideoBean?.serues?.sessionid
        setIsCollect(this.courseVideoBean?.serues?.is_collect == "1")
    }

    /**
     * The label is derived from the selected state just set, so the text and state stay in step.
     * For example, true gives "已收藏".
     */
    private fun setIsCollect(isCollect: Boolean) {
        findViewById<TextView>(R.id.tv_collect)?.isSelected = isCollect
        findViewById<TextView>(R.id.tv_collect)?.text = if (findViewById<TextView>(R.id.tv_collect)?.isSelected == true) "已收藏" else "收藏"
    }

    fun addCollect() {
        // addCollect toasts on a missing sessionid, while removeCollect returns silently.
        if (sessionid.isNullOrEmpty()) {
            ToastUtils.showToast("收藏失败")
            return
        }
        val params = mapOf("sessionid" to this@ArticleAudioCollectMiYuView.sessionid)
        HttpManager.request(ApiUrls.ADD_COLLECT, params, object : HttpCallback<String?>() {
            override fun onSuccess(data: String?) {
                // Writing back to the bean keeps is_collect current, so a later setData call with
                // the same bean restores the new state.
                this@ArticleAudioCollectMiYuView.courseVideoBean?.serues?.is_collect = "1"
                setIsCollect(true)
            }

            override fun onFailure(code: String, message: String) {
                ToastUtils.showToast(message)
            }
        })
    }

    fun removeCollect() {
        if (sessionid.isNullOrEmpty()) {
            return
        }
        val params = mapOf("sessionid" to this@ArticleAudioCollectMiYuView.sessionid)
        HttpManager.request(ApiUrls.REMOVE_COLLECT, params, object : HttpCallback<String?>() {
            override fun onSuccess(data: String?) {
                this@ArticleAudioCollectMiYuView.courseVideoBean?.serues?.is_collect = "0"
                setIsCollect(false)
            }

            override fun onFailure(code: String, message: String) {
                ToastUtils.showToast(message)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_collect -> {
                if (!LoginHelper.checkLogin(mContext)) return
                // Only null is skipped here; an empty sessionid reaches addCollect, which then
                // shows the failure toast.
                sessionid?.let {
                    // The current selection picks the direction: a selected button removes the
                    // item and an unselected one adds it.
                    if (findViewById<TextView>(R.id.tv_collect)?.isSelected == true) {
                        removeCollect()
                    } else {
                        addCollect()
                    }
                }
            }
            else -> {
            }
        }
    }
}
