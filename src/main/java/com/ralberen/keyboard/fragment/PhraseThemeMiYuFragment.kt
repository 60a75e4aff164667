/*
 * Lists the phrases of one cloud emoji tab. newInstance packs the tab position and the EmojiTab
 * into the arguments. onViewCreated unpacks them while building the RecyclerView and adapter, then
 * requests the list from PHRASE_LIST. The adapter's empty view works as a status slot: it shows a
 * loading view first, then an empty-message view on success, or an error view with a reload button
 * on failure. The fragment registers with EventBroadcaster as an Observer in onViewCreated and
 * unregisters in onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.PhraseThemeAdapter
import com.ralberen.keyboard.bean.PhraseThemeBean
import java.util.Observable
import java.util.Observer

class PhraseThemeMiYuFragment : BaseMiYuFragment(), Observer {
    companion object {
        private const val EMOJI_TAB = "emoji_tab"
        private const val CURRENT_POSITION = "current_position"
        fun newInstance(position: Int, emojiTab: AppCloudBean.EmojiTab) =
            PhraseThemeMiYuFragment().apply {
                arguments = Bundle().apply {
                    putInt(CURRENT_POSITION, position)
                    putSerializable(EMOJI_TAB, emojiTab)
                }
            }
    }

    private var activityContext: Context? = null

    /**
     * Read from the arguments in setupViews, falling back to 0 when they are absent.
     */
    private var position = 0
    private var rootView: View? = null
    private var phraseThemeAdapter: PhraseThemeAdapter? = null
    private var emojiTab: AppCloudBean.EmojiTab? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activityContext = activity
        rootView = inflater.inflate(R.layout.fragment_phrase_theme, container, false)
        return rootView
    }

    /**
     * setupViews must run before initData, because loadPhrases needs the emojiTab it reads, and
     * the callbacks use the adapter and status views it builds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    /**
     * Built in setupViews and swapped into the adapter's empty slot by the request callbacks; null
     * until then.
     */
    private var emptyView: View? = null
    private var errorView: View? = null


    private fun setupViews() {
        position = arguments?.getInt(CURRENT_POSITION) ?: 0
        emojiTab = arguments?.getSerializable(EMOJI_TAB) as AppCloudBean.EmojiTab?
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(context)
        phraseThemeAdapter = PhraseThemeAdapter()
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = phraseThemeAdapter

        // Inflated without a parent because the adapter attaches these views itself.
        val loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty, null)
        emptyView?.findViewById<TextView>(R.id.txt_empty)?.setText("\u8fd8\u6ca1\u6709\u8fd9\u4e2a\u5206\u7c7b\u7684\u8bed\u5f39\u54e6~")

        val layoutBottomNoMore = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_no_more, null)
        errorView = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)

        // Reload puts the loading view back and clears the list, so loading shows again while the
        // request repeats.
        errorView?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener {
            phraseThemeAdapter?.setEmptyView(loadingView)
            phraseThemeAdapter?.isUseEmpty(true)
            phraseThemeAdapter?.setNewData(null)
            loadPhrases()
        }

        phraseThemeAdapter?.addFooterView(layoutBottomNoMore)
        // Loading is shown first; on a normal load it stays until a callback swaps in emptyView or
        // errorView.
        phraseThemeAdapter?.setEmptyView(loadingView)
        phraseThemeAdapter?.isUseEmpty(true)
    }


    private fun initData() {
        loadPhrases()
    }


    private fun loadPhrases() {
        // Without a tab id no request is sent, so the loading view set in setupViews stays on
        // screen.
        if (emojiTab?.id.isNullOrEmpty()) return
        // typeid carries the tab id and datatype is always sent as the string 1.
        val requestParams = hashMapOf(
            "typeid" to emojiTab?.id,
            "datatype" to "1"
        )
        HttpManager.request(
            ApiUrls.PHRASE_LIST,
            requestParams,
            false,
            object : HttpCallback<ArrayList<PhraseThemeBean>>() {
                override fun onSuccess(data: ArrayList<PhraseThemeBean>?) {
                    // Drops the result once the fragment has been detached from its activity.
                    if (isDetached) return
                    phraseThemeAdapter?.setEmptyView(emptyView)
                    phraseThemeAdapter?.isUseEmpty(true)
                    // The empty view is switched first, so if data is null or has no items, the
                    // adapter is left to show the empty message instead of loading.
                    phraseThemeAdapter?.setNewData(data)
                }

                override fun onFailure(code: String?, message: String?) {
                    phraseThemeAdapter?.setEmptyView(errorView)
                    phraseThemeAdapter?.isUseEmpty(true)
                    // Clearing the data leaves the error view, with its reload button, as what the
                    // adapter shows.
                    phraseThemeAdapter?.setNewData(null)
                }
            })
    }

    /**
     * Called by EventBroadcaster for each broadcast; anything that is not an EventMessage is
     * ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg == null || arg !is EventMessage) return
        when (arg.type) {
            31 -> {
                // Only the payload type is checked; no further handling is done
                if (arg.data !is String) return
            }


            else -> {

            }
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onViewCreated, so the broadcaster stops holding and
        // notifying this fragment.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

}
