/*
 * Shows one ranked emoji category as a card: a background image sized from the screen width, with
 * a list of the category's first three themes inside it. newInstance packs the position and the
 * category into the arguments. onViewCreated reads them and sizes the views in initData, then
 * fills the list and sets click handlers in initView, and only then subscribes to the shared
 * EventBroadcaster. initData must run first because it creates the adapter that initView uses.
 * Broadcast events pass a keyword or a refresh on to the adapter until onDestroy unsubscribes.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ExpressionRankMiYuAct
import com.ralberen.keyboard.adapter.ExpressionRankItemAdapter
import com.ralberen.keyboard.constants.ExpressionConstants
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import kotlinx.android.synthetic.main.fragment_expression_ranking_item.*
import java.util.Observable
import java.util.Observer

class ExpressionRankItemFragment : BaseMiYuFragment(), Observer {

    private var mContext: Context? = null
    private var position: Int = 0 //当前所有item的位置
    private var emojiCategoryBean: EmojiCategoryBean? = null
    private var expressionRankItemAdapter: ExpressionRankItemAdapter? = null
    private var rootView: View? = null

    companion object {

        private const val CURRENT_POSITION_KEY = "current_position"
        private const val EMOJI_CATEGORY_BEAN_KEY = "emoji_category_bean"

        /**
         * Keeps position and category in the arguments bundle, where initData reads them back.
         */
        fun newInstance(
            position: Int,
            emojiCategoryBean: EmojiCategoryBean
        ): ExpressionRankItemFragment {
            val fragment = ExpressionRankItemFragment()
            val args = Bundle()
            args.putInt(CURRENT_POSITION_KEY, position)
            args.putSerializable(EMOJI_CATEGORY_BEAN_KEY, emojiCategoryBean)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_expression_ranking_item, container, false)
        // Kept for ImageLoader, which runs later in initData.
        mContext = activity
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initData() {
        // getInt also gives 0 when the key is absent, so the elvis only covers null arguments.
        position = arguments?.getInt(CURRENT_POSITION_KEY) ?: 0

        // A missing argument yields null, which initView passes on as a null category.
        emojiCategoryBean = arguments?.getSerializable(EMOJI_CATEGORY_BEAN_KEY) as EmojiCategoryBean?

        view_bg.layoutParams.width = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(58))
        view_bg.layoutParams.height = (view_bg.layoutParams.width * 302 / 317)

        val constraintLayoutParams =
            view_bg_white.layoutParams as ConstraintLayout.LayoutParams?
        constraintLayoutParams?.height = (view_bg.layoutParams.height * 237 / 302)

        // Splits the white area into three rows to match the three themes set in initView; null
        // layout params throw here.
        val itemHeight = constraintLayoutParams?.height?.div(3) ?: throw NullPointerException()

        ImageLoader.loadImage(
            mContext,
            view_bg,
            ExpressionConstants.getRankBgRes(position)
        )

        val layoutManager = LinearLayoutManager(context)
        recycler_view?.layoutManager = layoutManager
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        recycler_view?.setHasFixedSize(true)
        recycler_view?.isNestedScrollingEnabled = false
        expressionRankItemAdapter =
                ExpressionRankItemAdapter(
                    position,
                    context,
                    itemHeight
                )
        recycler_view.adapter = expressionRankItemAdapter
    }

    private fun initView() {
        // The card and every row open the same screen with the whole category; the clicked row
        // index is ignored.
        view_bg?.setOnClickListener {
            activity?.let {
                ExpressionRankMiYuAct.start(it, emojiCategoryBean)
            }
        }

        expressionRankItemAdapter?.let {
            // Shows at most the first three themes; a null theme list passes null to the adapter.
            it.setData(emojiCategoryBean?.theme?.take(3))
            it.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, p: Int, id: Long) {
                    activity?.let { act ->
                        ExpressionRankMiYuAct.start(act, emojiCategoryBean)
                    }
                }
            })
        }
    }

    /**
     * Only EventMessage arguments are handled. Types 31 and 32 set the keyword, which becomes null
     * if data is not a String. Type 34 refreshes the adapter, and all other types are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null) {
            (arg as? EventMessage)?.also { event ->
                if (event.type == 31 || event.type == 32) {
                    expressionRankItemAdapter?.setKeyword(event.data as? String)
                } else if (event.type == 34) {
                    expressionRankItemAdapter?.refresh()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the addObserver call made in onViewCreated.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
