/*
 * Shows a list of theme items in a three-column vertical grid, built from a list passed in through
 * the fragment's arguments. newInstance packs a position and a serializable list into a Bundle.
 * onCreateView inflates the layout, then onViewCreated runs initView, which reads those arguments
 * back, sets up the RecyclerView and gives the adapter a copy of the list. The fragment then
 * subscribes to the shared EventBroadcaster and unsubscribes in onDestroy. The arguments are read
 * only in initView, so they must be set before the view is created.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.ExpressionTricksItemAdapter
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import kotlinx.android.synthetic.main.fragment_expression_tricks_item.*
import java.util.Observable
import java.util.Observer

/**
 * 表情fragment
 */
class ExpressionTricksItemFragment : BaseMiYuFragment(), Observer {
    private var position: Int = 0
    private var mEmojiCategoryBeanList: ArrayList<EmojiCategoryBean.ThemeBean>? = null
    private var mContext: Context? = null
    private var mRootView: View? = null
    private var mExpressionTricksItemAdapter: ExpressionTricksItemAdapter? = null

    companion object {
        private const val CURRENT_POSITION = "current_position"
        private const val EMOJI_CATEGORY_LIST = "emoji_category_list"

        /**
         * The data travels in a Bundle so that a fragment recreated by the platform gets the same
         * position and list back; the list must be serializable for putSerializable.
         */
        fun newInstance(
            position: Int,
            emojiCategoryBeanList: ArrayList<EmojiCategoryBean.ThemeBean>?
        ): ExpressionTricksItemFragment {
            val mFragment = ExpressionTricksItemFragment()
            val bundle = Bundle()
            bundle.putInt(CURRENT_POSITION, position)
            bundle.putSerializable(EMOJI_CATEGORY_LIST, emojiCategoryBeanList)
            mFragment.arguments = bundle
            return mFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContext = activity
        mRootView = inflater.inflate(R.layout.fragment_expression_tricks_item, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        EventBroadcaster.getInstance().addObserver(this)
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // getInt already returns 0 for a missing key, so a fragment built without newInstance
        // starts at position 0.
        position = arguments?.getInt(CURRENT_POSITION) ?: 0
        // The cast is unchecked; a missing entry gives a null list here, which becomes an empty
        // list for the adapter below.
        mEmojiCategoryBeanList =
            arguments?.getSerializable(EMOJI_CATEGORY_LIST) as ArrayList<EmojiCategoryBean.ThemeBean>?
        val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        recycler_view.apply {
            this.layoutManager = layoutManager
        }
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true

        with(recycler_view) {
            if (this != null) {
                // This tells RecyclerView that its own size does not depend on the adapter's
                // contents, so changes to the items do not force a full relayout.
                setHasFixedSize(true)
            }
        }
        with(recycler_view) {
            if (this != null) {
                // With nested scrolling off, the grid does not pass its scroll events to a
                // scrolling parent.
                isNestedScrollingEnabled = false
            }
        }

        mExpressionTricksItemAdapter = ExpressionTricksItemAdapter(context)
        recycler_view.apply {
            adapter = mExpressionTricksItemAdapter
        }
        // The adapter gets its own ArrayList holding the same items, never the list object from
        // the arguments; a null source yields an empty list.
        val mList = ArrayList<EmojiCategoryBean.ThemeBean>()
        mEmojiCategoryBeanList?.let { mList.addAll(it) }
        mExpressionTricksItemAdapter?.setData(mList)
    }

    override fun update(observable: Observable?, o: Any?) {
        if (o != null) {
            if (o is EventMessage) {
                val mEventMessage: EventMessage = o
            }
        }
    }

    /**
     * This removal pairs with addObserver in onViewCreated; without it the singleton broadcaster
     * would keep a reference to the destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
