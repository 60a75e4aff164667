/*
 * Shows the emojis of one theme in a three-column grid, fetched from the THEME_EMOJIS endpoint by
 * the theme's id. newInstance packs the position and theme into the arguments, and initView reads
 * them back once the view exists. loadData then fills the adapter, or shows an error view with a
 * reload button on failure. While alive, the fragment observes EventBroadcaster: it registers
 * after the first load starts and unregisters in onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.ExpressionSingleItemAdapter
import com.ralberen.keyboard.emoji.bean.EmojiBean
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_expression_single_item.*
import java.util.Observable
import java.util.Observer

class ExpressionSingleItemMiYuFragment : BaseMiYuFragment(), Observer {
    private var mContext: Context? = null

    private var rootView: View? = null

    private var themeBean: EmojiCategoryBean.ThemeBean? = null
    private var position = 0
    private var adapter: ExpressionSingleItemAdapter? = null

    /**
     * Set while a request is in flight, so that reload taps made during a pending request start no
     * second call; both callbacks clear it.
     */
    private var isRequestData = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = activity
        rootView = inflater.inflate(R.layout.fragment_expression_single_item, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        // Without arguments, the position falls back to 0 and themeBean stays null, so the request
        // then sends a null theme_id.
        position = arguments?.getInt(CURRENT_POSITION_KEY)?:0
        themeBean = arguments?.getSerializable(THEME_BEAN_KEY) as EmojiCategoryBean.ThemeBean?
        val bottomNoMoreView = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_no_more, null)
        val errorView = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        recycler_view?.layoutManager = GridLayoutManager(context, 3)
        adapter = ExpressionSingleItemAdapter(themeBean?.id)
        adapter?.addFooterView(bottomNoMoreView)
        adapter?.setEmptyView(errorView)
        // Keeps the error view hidden before the first response, so an empty grid shows no error;
        // only onFailure turns it on.
        adapter?.isUseEmpty(false)
        recycler_view?.adapter = adapter
        // The reload button reuses loadData, so its isRequestData guard also covers repeated taps.
        errorView?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload).apply {
            this?.setOnClickListener {
                loadData()
            }
        }
    }

    private fun loadData() {
        if (isRequestData) {
            return
        }
        isRequestData = true
        HttpManager.request(ApiUrls.THEME_EMOJIS, mapOf<String, String?>("theme_id" to themeBean?.id), object : HttpCallback<List<EmojiBean>>() {
            override fun onSuccess(data: List<EmojiBean>?) {
                // The flag is cleared before the detach check, so a later reload is not blocked
                // even when the result is dropped.
                isRequestData = false
                // A fragment that is detached skips the adapter update.
                if (isDetached) {
                    return
                }
                adapter?.isUseEmpty(false)
                adapter?.setData(data)
            }

            override fun onFailure(e: String?, message: String?) {
                isRequestData = false
                if (isDetached) {
                    return
                }
                // Clearing the data while the empty view is on makes the error view with its
                // reload button appear in place of the grid.
                adapter?.isUseEmpty(true)
                adapter?.setData(null)
                ToastUtils.showToast(message)
            }
        })
    }

    override fun update(o: Observable?, arg: Any?) {
        // event code 33 scrolls the list back to the top
        when ((arg as? EventMessage)?.type) {
            33 -> {
                recycler_view?.scrollToPosition(0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than in onDestroyView means update can still run while no view
        // exists, where the nullable recycler_view access then does nothing.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val THEME_BEAN_KEY = "theme_bean"
        private const val CURRENT_POSITION_KEY = "current_position"
        /**
         * The bundle built here is the only source of the position and theme read in initView.
         */
        fun newInstance(position: Int, themeBean: EmojiCategoryBean.ThemeBean): ExpressionSingleItemMiYuFragment {
            val fragment = ExpressionSingleItemMiYuFragment()
            val bundle = Bundle()
            bundle.putInt(CURRENT_POSITION_KEY, position)
            bundle.putSerializable(THEME_BEAN_KEY, themeBean)
            fragment.arguments = bundle
            return fragment
        }
    }
}
