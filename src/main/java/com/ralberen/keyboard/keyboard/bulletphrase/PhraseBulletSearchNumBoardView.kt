/*
 * Shows how many free phrase searches a logged-out user has left and tracks that count against the
 * server. When the view attaches, it fetches the count, stores it in searchNumberBean and renders
 * it. It also writes two process-wide flags. searchStatus answers whether a search may run, and
 * reportSearchNumber counts one search locally before telling the server. Logged-in users skip all
 * of this, and the unlock button opens a web page chosen by pageType.
 */
package com.ralberen.keyboard.keyboard.bulletphrase

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.bean.PhraseSearchNumberBean
import com.ralberen.keyboard.util.ViewInflater
import com.cyralin.llibrary.utils.AppContextHolder
import com.cyralin.llibrary.utils.cache.CacheHelper

class PhraseBulletSearchNumBoardView constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Status codes are set in init as 1 enable, 2 disable and 3 unknown, and searchStatus returns
     * one of them.
     */
    val SEARCH_STATUS_ENABLE: Int
    var SEARCH_STATUS_DISABLE: Int
    var SEARCH_STATUS_UNKNOWN: Int

    var searchNumberBean: PhraseSearchNumberBean? = null

    /**
     * Holds views found by id; a view that was not found is stored as null and read as absent, so
     * it is searched again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onClick(v: View?) {
        val id = v?.id

        if(id == R.id.tv_phrase_search_unlock){
            // Only 2 selects this event and page key; any other value, including the default 1,
            // takes the else branch.
            if(pageType == 2){
                EventTracker.getInstance().track("80000332", "page", "", "", "", "click")
                WebBaseMiYuAct.start(context, "XZJPYDJSQY")
            }else{
                EventTracker.getInstance().track("80000172", "page", "", "", "", "click")
                WebBaseMiYuAct.start(context, "JPJSQY")
            }
        }
    }

    private var pageType = 1

    fun setPageType(type: Int) {
        pageType = type
    }

    init {
        // Inflation must come before the lookups below, or findViewById finds nothing to style or
        // wire.
        ViewInflater.getInstance().inflate(R.layout.phrase_bullet_search_number_board_layout, this)

        (findCachedView(R.id.tv_phrase_search_num) as? TextView)?.typeface = FontUtils.getTypeface(true)
        (findCachedView(R.id.tv_phrase_search_unlock) as? TextView)?.typeface = FontUtils.getTypeface(true)

        (findCachedView(R.id.tv_phrase_search_unlock) as? TextView)?.setOnClickListener(this)

        SEARCH_STATUS_ENABLE = 1
        SEARCH_STATUS_DISABLE = 2
        SEARCH_STATUS_UNKNOWN = 3
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadSearchNum()

    }

    fun loadSearchNum() {
        // Logged-in users have no free-search limit, so nothing is fetched; a failed request is
        // ignored and the count stays unknown.
        if (LoginHelper.isLogin()) {
            return
        }
        HttpManager.request(ApiUrls.SEARCH_NUMBER, HashMap<String, String>(), object : HttpCallback<PhraseSearchNumberBean?>() {
            override fun onFailure(code: String?, msg: String?) {}
            override fun onSuccess(data: PhraseSearchNumberBean?) {
                updateVipData(data)
            }
        })
    }

    private fun updateVipData(data: PhraseSearchNumberBean?) {
        if (data != null) {
            searchNumberBean = data

            // Clamped at zero: with search_num 10 and current_search_num 12 this gives 0, the
            // label reads 0/10 and the overrun flag is true.
            val freeNum = MathUtils.max(data.search_num - data.current_search_num, 0)

            (findCachedView(R.id.tv_phrase_search_num) as TextView).text =
                "剩余免费搜索次数" + freeNum + "/" + data.search_num
            (findCachedView(R.id.tv_phrase_search_num) as TextView).visibility  = VISIBLE

            CacheHelper.putProcessBoolean(AppContextHolder.getContext(),
                "Main_phrase_search_number_overrun", freeNum <= 0)

            // Set true after every successful update, marking that a count has been received at
            // least once.
            CacheHelper.putProcessBoolean(AppContextHolder.getContext(),
                "Main_phrase_search_number_finish", true)
        }
    }

    /**
     * With 5 allowed and 5 used the difference is 0, so the result is disable; while no count has
     * arrived, a load is started and unknown is returned.
     */
    fun searchStatus(): Int {
        if (LoginHelper.isLogin()) {
            return SEARCH_STATUS_ENABLE
        }
        if (searchNumberBean == null) {
            loadSearchNum()
            return SEARCH_STATUS_UNKNOWN
        }
        val allNum = searchNumberBean?.search_num ?: 0
        val usedNum = if (searchNumberBean == null) 0 else searchNumberBean!!.current_search_num
        return if (allNum - usedNum <= 0) {
            SEARCH_STATUS_DISABLE
        } else {
            SEARCH_STATUS_ENABLE
        }
    }

    fun reportSearchNumber() {
        if (LoginHelper.isLogin()) {
            return
        }
        // Update the local count before the server responds.
        searchNumberBean?.also {
            // Counting locally first updates the label at once; with no count loaded yet, only the
            // report is sent.
            it.current_search_num = it.current_search_num + 1
            updateVipData(it)
        }


            HttpManager.request(ApiUrls.REPORT_SEARCH_NUMBER, HashMap<String, String>(), object : HttpCallback<PhraseSearchNumberBean?>() {
                override fun onFailure(code: String?, msg: String?) {}
                override fun onSuccess(data: PhraseSearchNumberBean?) {
                    // A null reply keeps the locally incremented count; a real reply replaces it
                    // with the server's numbers.
                    if (data == null) {
                        return
                    }
                    updateVipData(data)

                }
            })

    }

    fun clearViewCache() {
        // After clearing, the next findCachedView call looks each view up again.
        viewCache?.clear()
    }

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }
}
