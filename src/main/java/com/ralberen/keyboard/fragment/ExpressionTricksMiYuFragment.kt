/*
 * Shows the themes of one emoji category in a three-column grid, with a footer view after the
 * items. newInstance stores a position and the category in the arguments. initView, run from
 * onViewCreated, restores them and builds an adapter keyed by the category's id. The adapter is
 * attached to the RecyclerView and filled with the category's theme data. As in the list variant,
 * the fragment observes the shared EventBroadcaster from view creation until onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.ExpressionTricksAdapter
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import kotlinx.android.synthetic.main.fragment_expression_tricks.*
import java.util.Observable
import java.util.Observer

/**
 * 表情fragment
 */
class ExpressionTricksMiYuFragment : BaseMiYuFragment(), Observer {


    private var position: Int = 0
    private var emojiCategoryBean: EmojiCategoryBean? = null
    private var mContext: Context? = null
    private var mRootView: View? = null
    private var adapter: ExpressionTricksAdapter? = null

    companion object {
        private const val CURRENT_POSITION = "current_position"
        private const val EMOJI_CATEGORY_BEAN = "emoji_category_bean"

        /**
         * The category parameter is non-null here, but the value read back in initView is still
         * treated as nullable.
         */
        fun newInstance(
            position: Int,
            emojiCategoryBean: EmojiCategoryBean
        ): ExpressionTricksMiYuFragment {
            val mFragment = ExpressionTricksMiYuFragment()
            val bundle = Bundle()
            bundle.putInt(CURRENT_POSITION, position)
            bundle.putSerializable(EMOJI_CATEGORY_BEAN, emojiCategoryBean)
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
        mRootView = inflater.inflate(R.layout.fragment_expression_tricks, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        position = arguments?.getInt(CURRENT_POSITION) ?: 0
        // If the entry is missing, the category is null, so the adapter below receives a null id
        // and null theme data.
        emojiCategoryBean = arguments?.getSerializable(EMOJI_CATEGORY_BEAN) as EmojiCategoryBean?
        val footView: View =
            LayoutInflater.from(activity).inflate(R.layout.layout_bottom_no_more, null)
        with(recycler_view) {
            if (this != null) {
                // The label selects the fragment's context; inside with(recycler_view), a bare
                // context would resolve to the view's own context.
                layoutManager = GridLayoutManager(this@ExpressionTricksMiYuFragment.context, 3)
            }
        }
        adapter = ExpressionTricksAdapter(emojiCategoryBean?.id)
        // The footer was inflated with no parent, so the layout attributes on its XML root are not
        // applied; it is added before the adapter is attached and filled.
        adapter?.addFooterView(footView)
        with(recycler_view) {
            if (this != null) {
                // Without the label, adapter inside with(recycler_view) would resolve to the
                // RecyclerView's own property and assign it to itself.
                adapter = this@ExpressionTricksMiYuFragment.adapter
            }
        }
        adapter?.setData(emojiCategoryBean?.theme)
    }

    override fun update(observable: Observable?, o: Any?) {
        if (o != null) {
            if (o is EventMessage) {
                val mEventMessage: EventMessage = o
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the observer here matches addObserver in onViewCreated, so the broadcaster does
        // not hold this fragment after destruction.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
