/*
 * Shows a theme's phrase detail page: a title, a back button, an add button and a phrasebulletview
 * child that lists and loads the phrases. setData stores the theme bean and page type, shows the
 * bean's name as the title, passes bean, page type and update listener to the child, then starts
 * its load. Back and add taps are not handled here; they go to whichever OnItemClickListener was
 * set through setItemClickListener.
 */
package com.ralberen.keyboard.keyboard.bulletphrase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.ILoadCallbackListener
import com.ralberen.keyboard.core.OnUpdatePageListener
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import kotlinx.android.synthetic.main.phrase_bullet_detail_layout.view.*

class PhraseBulletDetailView : FrameLayout, View.OnClickListener {
    val mContext: Context? = context
    var mThemeBean: PhraseThemeBean? = null
    var mClickItemClickListener: OnItemClickListener? = null
    // Stays 1 until setData replaces it, and is handed on to phrasebulletview.
    private var mPageType:Int = 1;

    constructor(context: Context?) : super(context){
        mContext = context
        LayoutInflater.from(mContext).inflate(R.layout.phrase_bullet_detail_layout, this)
        // tv_page_title is used without a safe call, so the inflated layout must contain it,
        // unlike the views reached with ?.
        tv_page_title.typeface = FontUtils.getTypeface(true)
        tv_add_phrase?.setOnClickListener(this)
        iv_page_back?.setOnClickListener(this)
    }

    fun setData(bean: PhraseThemeBean?,pageType: Int,updatePageListener:OnUpdatePageListener?){
        mThemeBean = bean
        this.mPageType = pageType
        tv_page_title.text = mThemeBean?.name
        // The child gets the bean, page type and listener before loadPhrase below starts the load.
        phrasebulletview?.setData(mThemeBean,this.mPageType,updatePageListener)
        // The add button's visibility follows the loader's callbacks. onLoadError uses GONE, so the
        // hidden button also takes up no layout space.
        phrasebulletview?.loadPhrase(object : ILoadCallbackListener{
            override fun onLoadSuccess() {
                tv_add_phrase?.visibility = View.VISIBLE
            }

            override fun onLoadError() {
                tv_add_phrase?.visibility = View.GONE
            }

        })
    }
    /**
     * 点击回调
     */
    interface OnItemClickListener{
        fun onClickBack()
        fun onClickAdd()
    }
    fun setItemClickListener(listener: OnItemClickListener){
        this.mClickItemClickListener = listener
    }

    override fun onClick(v: View?) {

        // A null view or any other id does nothing, and with no listener set both taps are
        // ignored.
        when (v?.id) {
            R.id.iv_page_back -> {
                mClickItemClickListener?.onClickBack()
            }
            R.id.tv_add_phrase -> {
                mClickItemClickListener?.onClickAdd()
            }
        }
    }

}
