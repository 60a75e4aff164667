/*
 * Shows one emoji category as a ranking: the first three themes fill the yellow, blue and purple
 * slots of a header, and any later themes go to the list adapter. newInstance packs the position
 * and category into the arguments. onViewCreated reads them in initData, which must run before
 * initView because initView needs the adapter and the category bean. Tapping a slot image opens
 * the theme detail, and tapping its label adds the theme locally and on the server while the
 * slot's progress bar animates. Broadcast events of type 31 keep the header slots and the adapter
 * in step with the stored added state until onDestroy unregisters the fragment.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ExpressionTricksDetailMiYuAct
import com.ralberen.keyboard.adapter.ExpressionRankAdapter
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.view.AnimProgressBar
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ScreenUtils
import java.util.Observable
import java.util.Observer

class ExpressionRankMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {
    private var position=0
    private var rootView: View? = null
    private var mContext: Context? = null
    private var expressionRankAdapter: ExpressionRankAdapter? = null
    private var emojiCategoryBean: EmojiCategoryBean? = null
    companion object {

        /**
         * Bundle keys shared by newInstance and initData.
         */
        private const val EMOJI_CATEGORY_BEAN_KEY = "emoji_category_bean"
        private const val CURRENT_POSITION_KEY = "current_position"

        /**
         * Passes the values through the fragment arguments rather than the constructor, so
         * initData can read them back when the fragment is created again.
         */
        fun newInstance(
            position: Int,
            emojiCategoryBean: EmojiCategoryBean
        ): ExpressionRankMiYuFragment {
            val fragment=ExpressionRankMiYuFragment()
            val bundle= Bundle()
            bundle.putInt(CURRENT_POSITION_KEY, position)
            bundle.putSerializable(EMOJI_CATEGORY_BEAN_KEY, emojiCategoryBean)
            fragment.arguments=bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mContext = activity
        rootView = inflater.inflate(R.layout.fragment_expression_rank, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        EventBroadcaster.getInstance().addObserver(this)
    }


    private fun initData() {

        // If the arguments are missing, both the getInt default and the elvis give position 0, and
        // the category ends up null.
        position = arguments?.getInt(CURRENT_POSITION_KEY) ?: 0
        emojiCategoryBean = arguments?.getSerializable(EMOJI_CATEGORY_BEAN_KEY) as EmojiCategoryBean?

        ((getCachedView(R.id.recycler_view)) as RecyclerView?)?.apply {
            layoutManager = LinearLayoutManager(this@ExpressionRankMiYuFragment.context)
        }
        // The adapter gets the category id, which may be null when no bean was passed.
        expressionRankAdapter = ExpressionRankAdapter(context, emojiCategoryBean?.id)
        (getCachedView(R.id.recycler_view) as RecyclerView?)?.apply {
            adapter = expressionRankAdapter
        }
    }

    // tv_name_array holds the add/progress labels, tv_progress_array the theme names
    var runnables: Array<Runnable?> = arrayOfNulls<Runnable>(3)
    /**
     * Each of these arrays has one entry per header slot: index 0 is yellow, 1 is blue and 2 is
     * purple.
     */
    var iv_emoji_array: Array<ImageView?> = arrayOfNulls<ImageView>(3)
    var progress_bar_array: Array<AnimProgressBar?> = arrayOfNulls<AnimProgressBar>(3)
    var tv_name_array: Array<TextView?> = arrayOfNulls<TextView>(3)
    var tv_progress_array: Array<TextView?> = arrayOfNulls<TextView>(3)

    private fun initView() {

        var headerView = LayoutInflater.from(activity).inflate(R.layout.layout_expression_rank_top, null)
        var footerView = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_no_more, null)
        iv_emoji_array!![0] =
            headerView?.findViewById<View>(R.id.iv_yellow_emoji) as ImageView?
        tv_progress_array!![0] =
            headerView?.findViewById<View>(R.id.tv_yellow_name) as TextView?

        tv_name_array!![0] =
            headerView?.findViewById<View>(R.id.tv_yellow_progress) as TextView?
        progress_bar_array!![0] =
            headerView?.findViewById<View>(R.id.progress_bar_yellow) as AnimProgressBar?
        iv_emoji_array!![1] = headerView?.findViewById<View>(R.id.iv_blue_emoji) as ImageView?
        tv_progress_array!![1] = headerView?.findViewById<View>(R.id.tv_blue_name) as TextView?
        tv_name_array!![1] = headerView?.findViewById<View>(R.id.tv_blue_progress) as TextView?
        progress_bar_array!![1] =
            headerView?.findViewById<View>(R.id.progress_bar_blue) as AnimProgressBar?

        iv_emoji_array!![2] = headerView?.findViewById<View>(R.id.iv_purple_emoji) as ImageView?
        tv_progress_array!![2] =
            headerView?.findViewById<View>(R.id.tv_purple_name) as TextView?
        tv_name_array!![2] = headerView?.findViewById<View>(R.id.tv_purple_progress) as TextView?
        progress_bar_array!![2] =
            headerView?.findViewById<View>(R.id.progress_bar_purple) as AnimProgressBar?
        var i = 0
        // Only the slot images and labels take clicks, and onClick dispatches on their ids.
        while (i < 3) {
            iv_emoji_array!![i]?.setOnClickListener(this)
            tv_name_array!![i]?.setOnClickListener(this)
            i++
        }
        // The header and footer can only be attached here because initData has already created the
        // adapter.
        expressionRankAdapter?.addHeaderView(headerView)
        expressionRankAdapter?.addFooterView(footerView)
        // take(3) fills at most three slots. With fewer themes, the slots past the end keep their
        // layout defaults and no click listener guard applies to them.
        if (emojiCategoryBean != null && emojiCategoryBean!!.theme != null) {
            var i = 0
            for (bean in emojiCategoryBean!!.theme!!.take(3)) {
                if (iv_emoji_array!![i] != null)
                    ImageLoader.loadRoundImage(
                        mContext,
                        iv_emoji_array!![i],
                        bean?.image,
                        ScreenUtils.dp2px(10f)
                    )
                if (tv_progress_array!![i] != null)
                    tv_progress_array!![i]?.text = bean.theme_name
                // Only the local store decides the starting state of a slot: a full bar with the
                // added label, or an empty bar with the add label.
                if (ImageStorageManager.getInstance().isThemeAdded(bean?.id)) {
                    if (progress_bar_array!![i] != null)
                        progress_bar_array!![i]?.setProgress(100)
                    if (tv_name_array!![i] != null)
                        tv_name_array!![i]?.text = "已添加"
                } else {
                    if (progress_bar_array!![i] != null)
                        progress_bar_array!![i]?.setProgress(0)
                    if (tv_name_array!![i] != null)
                        tv_name_array!![i]?.text = "添加"
                }
                i++
            }
        }

        // Themes from index 3 onward go to the list. For example, five themes put indices 0 to 2
        // in the header and subList(3, 5), which is themes 3 and 4, in the adapter. With three or
        // fewer themes, setNewData is never called.
        if ((emojiCategoryBean?.theme?.size ?: 0) > 3) {
            if (emojiCategoryBean?.theme != null)
            expressionRankAdapter?.setNewData(emojiCategoryBean!!.theme!!.subList(3, emojiCategoryBean!!.theme!!.size))
        }
        i = 0
        while (i < 3) {
            val finalI = i
            // Each runnable captures its own finalI, and add() posts it so the slot shows the full
            // bar and the added label once the animation ends.
            runnables!![i] = Runnable {
                if( progress_bar_array!![finalI]!=null)
                progress_bar_array!![finalI]!!.progress = 100
                if( tv_name_array!![finalI]!=null)
                tv_name_array!![finalI]!!.text = "已添加"
            }
            i++
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_yellow_emoji -> startDetail(0)
            R.id.iv_blue_emoji -> startDetail(1)
            R.id.iv_purple_emoji -> startDetail(2)

            R.id.tv_yellow_progress -> add(0)
            R.id.tv_blue_progress -> add(1)
            R.id.tv_purple_progress -> add(2)
        }
    }

    /**
     * Logs a tracking event with the category id and the slot's theme id. Only a slot that holds a
     * theme opens the detail, and only while the fragment is attached to an activity.
     */
    private fun startDetail(i: Int) {
        EventTracker.getInstance().track(
            "80000052",
            "entry",
            emojiCategoryBean?.id,
            emojiCategoryBean?.theme?.getOrNull(i)?.id,
            "",
            "click"
        )
        emojiCategoryBean?.theme?.getOrNull(i)?.let {
            activity?.let { act->
                ExpressionTricksDetailMiYuAct.start(
                    act,
                    it,
                    "1",emojiCategoryBean?.id
                )
            }

        }
    }

    /**
     * 添加表情包
     *
     */
    private fun add(i: Int) {
        // getOrNull returns null when the category has fewer than i + 1 themes.
        var themeBean = emojiCategoryBean?.theme?.getOrNull(i)
        if (themeBean != null) {
            // An already added theme returns before the animation runs, so a second tap does
            // nothing.
            if (ImageStorageManager.getInstance().isThemeAdded(themeBean.id)) {
                return
            }

            EventTracker.getInstance().track(
                "80000051",
                emojiCategoryBean?.id,
                emojiCategoryBean?.theme?.get(i)?.id,
                ""
            )

            // The theme is stored locally and broadcast with event 32 before the server answers. A
            // success stores the returned bean again, and a failure is ignored, so the local added
            // state stays in place.
            ImageStorageManager.getInstance().addTheme(themeBean)
            EventBroadcaster.getInstance().postEvent(32,themeBean.id)
            HttpManager.request(ApiUrls.ADD_THEME,
                mapOf("theme_id" to themeBean.id),
                object : HttpCallback<EmojiCategoryBean.ThemeBean>() {
                    override fun onSuccess(result: EmojiCategoryBean.ThemeBean?) {
                        ImageStorageManager.getInstance().addTheme(result)
                    }

                    override fun onFailure(code: String, message: String) {
                    }
                }
            )
        }

            // The label only switches to added after the progress bar's duration has passed. When
            // the bar is null, the delay is 0.
            progress_bar_array!![i]?.startProgressAnimation()
            tv_name_array!![i]?.postDelayed(
                runnables[i],
                progress_bar_array!![i]?.duration ?: 0L
            )
    }


    /**
     * Event 31 carries a theme id as a String. Events of any other type, or with any other
     * payload, are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null && arg is EventMessage) {
            var eventMessage = arg
            if (31 == eventMessage.type) {
                if (eventMessage.data !is String)
                    return
                expressionRankAdapter?.updateType(eventMessage.data as String)

                // indexOfFirst gives -1 when the id is not among the first three themes.
                // getOrNull(-1) then returns null, so the header is left alone and only the
                // adapter updates.
                val findIndex=emojiCategoryBean?.theme?.take(3)?.indexOfFirst {
                    eventMessage.data==it.id
                }
                var themeBean = (emojiCategoryBean?.theme?.getOrNull(findIndex ?: -1))
                if(themeBean!=null){
                    // The added state is read back from the store rather than taken from the
                    // event, so the slot shows it whether the theme was added or removed.
                    themeBean.isAdd= ImageStorageManager.getInstance().isThemeAdded(themeBean.id)
                    progress_bar_array!![findIndex!!]?.setProgress(if (themeBean.isAdd ) 100 else 0)
                    tv_name_array!![findIndex!!]?.text = if (themeBean.isAdd) "已添加" else "添加"
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending runnables keeps a delayed update from touching the views after the
        // fragment is destroyed.
        for (i in 0..2) {
            if( tv_name_array!![i]!=null)
            tv_name_array!![i]!!.removeCallbacks(runnables!![i])
        }
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    // Caches views of the fragment's root looked up by id
    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }
    /**
     * The map is created lazily on first use. A miss falls back to findViewById on the fragment's
     * current view, and only a view that was found gets cached, so a null lookup is tried again on
     * the next call.
     */
    fun getCachedView(id: Int) = (viewCache ?: HashMap<Int, View?>().apply {
        viewCache = this
    }).let {
        it[id] ?: view?.findViewById<View?>(id)?.apply { it[id] = this }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps views from the destroyed hierarchy from being returned when a
        // new view is created.
        clearViewCache()
    }

}
