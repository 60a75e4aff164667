/*
 * Lists the user's saved phrase themes from PhraseCollectManager.localThemes in a RecyclerView
 * with a header, a footer and an empty view, and lets the user select and delete them. The list is
 * reloaded when the activity is created and on every resume, and each reload turns edit mode off.
 * updateEditMode keeps the adapter's edit flag, the action bar's right button, the select-all and
 * delete controls and the footer in step. The manage, select-all and delete handlers call it after
 * they change state. In edit mode a row tap toggles that row's selection; otherwise it opens
 * PhraseThemeDetailMiYuAct for the row. The activity observes EventBroadcaster from onCreate until
 * onDestroy.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.PhraseCollectManager
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.PhraseMyAdapter
import com.ralberen.keyboard.dialog.PhraseGuideDialog
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtil
import java.io.Serializable
import java.util.Observable
import java.util.Observer

/**
 * The activity is its own click listener for the header, empty-view, select-all and delete views
 * and the action bar's right button.
 */
class PhraseMyMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Null until initView creates it, and every use goes through a safe call, so calls made
     * earlier do nothing.
     */
    private var phraseMyAdapter: PhraseMyAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_my)
        initView()
        initData()
        // Paired with deleteObserver in onDestroy so the broadcaster does not keep a reference to
        // a destroyed activity.
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        // Status bar padding is applied only when the layout contains view_top.
        if (findViewById<View>(R.id.view_top) != null) {
            ScreenUtils2.setStatusBarPadding(
                AppUtil.getContext(),
                findViewById<View>(R.id.view_top)
            )
        }
        findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.white)
        initActionbar(false, "我的语弹")
        updateTitleTextBold(true)
        updateTitleTextSize(18F)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        updateBackImageScaleType(ImageView.ScaleType.CENTER)
        setActionbarBottomLineVisible(View.GONE)
        findViewById<TextView>(R.id.tv_selected_all)?.setOnClickListener(this)
        findViewById<Button>(R.id.bt_delete)?.setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(this)

        phraseMyAdapter = PhraseMyAdapter()
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = phraseMyAdapter
        phraseMyAdapter?.setOnItemClickListener(object :
            BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Only taps on root_layout are handled, and taps on any other view id are ignored.
                when (view.id) {
                    R.id.root_layout ->
                        if (phraseMyAdapter?.isEditMode == true) {
                            // getOrNull turns an out-of-range position into null, so nothing is
                            // toggled.
                            phraseMyAdapter?.data?.getOrNull(position)?.run {
                                isSelected = !isSelected
                                phraseMyAdapter?.notifyDataSetChanged()
                            }
                            // Select-all is marked only when every row is selected, and delete is
                            // marked when at least one is: with 3 rows and 2 selected, select-all
                            // is false and delete is true.
                            findViewById<TextView>(R.id.tv_selected_all)?.isSelected =
                                phraseMyAdapter?.data?.all { it.isSelected } ?: false
                            findViewById<Button>(R.id.bt_delete)?.isSelected =
                                phraseMyAdapter?.data?.any { it.isSelected } ?: false
                        } else {
                            // item can be null for an out-of-range position, and it is passed to
                            // start as it is.
                            val item = phraseMyAdapter?.data?.getOrNull(position)
                            PhraseThemeDetailMiYuAct.start(this@PhraseMyMiYuAct, item)
                        }
                }
            }
        })

        // Header, empty view and footer are inflated without a parent and are handed to the
        // adapter at the end of this method.
        val header = LayoutInflater.from(this).inflate(R.layout.layout_phrase_my_header, null)
        header.findViewById<View>(R.id.iv_header_icon).setOnClickListener(this)
        header.findViewById<View>(R.id.bt_add).setOnClickListener(this)
        val empty = LayoutInflater.from(this).inflate(R.layout.layout_phrase_my_empty, null)
        empty.findViewById<View>(R.id.tv_empty_ok).setOnClickListener(this)

        val tv_empty = empty.findViewById<TextView>(R.id.tv_empty)
        val tv_empty_ok = empty.findViewById<TextView>(R.id.tv_empty_ok)
        // The empty-state text depends on LoginHelper.isVip(), and the OK button that closes the
        // screen is shown only for VIP users.
        tv_empty?.text = if (!LoginHelper.isVip())
            "您目前还未添加语弹，开通会员\n即可自定义添加语弹"
        else "您目前还未添加语弹，打开主题，\n即可免费添加到键盘"
        if (tv_empty_ok != null) {
            ViewUtils.setVisible(tv_empty_ok, LoginHelper.isVip())
        }

        // Kept in a field so updateEditMode can hide it when the list is empty.
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom_no_more, null)
        phraseMyAdapter?.addHeaderView(header)
        phraseMyAdapter?.addFooterView(footerView)
        phraseMyAdapter?.setEmptyView(empty)
    }

    var footerView: View? = null

    override
    fun onResume() {
        super.onResume()
        // Reloads so changes made on other screens show here; on first launch this runs after
        // initData, so the list loads twice.
        getMyData()
    }

    private fun initData() {
        getMyData()
    }

    /**
     * Replaces the adapter's list with the stored themes and leaves edit mode.
     */
    private fun getMyData() {
        PhraseCollectManager.getInstance().localThemes
        phraseMyAdapter?.setNewData(PhraseCollectManager.getInstance().localThemes)
        updateEditMode(false)
    }

    override
    fun onClick(view: View) {
        when (view.id) {
            R.id.actionbar_right_container -> {
                // Toggles edit mode, and a missing adapter counts as turning it off.
                updateEditMode(phraseMyAdapter?.isEditMode?.not() ?: false)
                EventTracker.getInstance().track("80000101", "page", "", "", "", "click")
            }
            R.id.bt_add, R.id.tv_empty_ok -> {
                EventTracker.getInstance().track("80000102", "entry", "", "", "", "click")
                // Both the header's add button and the empty view's OK button simply close this
                // screen.
                finish()
            }
            R.id.tv_selected_all -> {
                // Flips the select-all state first, then copies the new state to every row: off to
                // on selects all rows, and on to off clears them.
                findViewById<TextView>(R.id.tv_selected_all)?.run {
                    isSelected = findViewById<TextView>(R.id.tv_selected_all)?.isSelected == false
                }
                phraseMyAdapter?.data?.forEach {
                    it.isSelected = findViewById<TextView>(R.id.tv_selected_all)?.isSelected
                        ?: false
                }
                phraseMyAdapter?.notifyDataSetChanged()
                // Re-applies the current mode only to refresh the labels and the visibility of the
                // controls.
                updateEditMode(phraseMyAdapter?.isEditMode ?: false)
                EventTracker.getInstance().track("80000103", "page", "", "", "", "click")
            }
            R.id.bt_delete -> {
                // Deletes from the store first, then from the adapter list. With nothing selected,
                // an empty list is still passed to deletePhrases. If the list ends up empty,
                // updateEditMode then leaves edit mode.
                phraseMyAdapter?.data?.filter { it.isSelected }?.run {
                    PhraseCollectManager.getInstance().deletePhrases(this)
                    phraseMyAdapter?.data?.removeAll(this)
                    phraseMyAdapter?.notifyDataSetChanged()
                    updateEditMode(phraseMyAdapter?.isEditMode ?: false)
                }
                EventTracker.getInstance().track("80000104", "page", "", "", "", "click")
            }
            R.id.iv_header_icon -> {
                // Opens the guide dialog from the header icon.
                PhraseGuideDialog.Builder(this)
                    .create(1)
                    .show()
            }
        }
    }

    /**
     * Edit mode is forced off while the list is empty: asking for true with 0 items gives
     * realEditMode false, hidden select-all and delete controls, and a hidden right button.
     */
    private fun updateEditMode(editMode: Boolean) {
        val realEditMode = phraseMyAdapter?.data.isNullOrEmpty().not() && editMode
        // only touch the adapter's edit mode when it actually changes
        if (phraseMyAdapter?.isEditMode != realEditMode) {
            phraseMyAdapter?.isEditMode = realEditMode
        }
        phraseMyAdapter?.isEditMode = phraseMyAdapter?.data.isNullOrEmpty().not() && realEditMode
        updateRightTextColor(
            when (realEditMode) {
                true -> R.color.color_common_btn
                else -> R.color.color_333333
            }
        )
        findViewById<TextView>(R.id.tv_selected_all)?.run {
            ViewUtils.setVisible(this, realEditMode)
        }.also {
            // Runs after each update, so the show event for select-all is tracked on every call
            // that leaves it visible.
            if (findViewById<TextView>(R.id.tv_selected_all)?.visibility == View.VISIBLE) EventTracker.getInstance()
                .track("80000103", "page", "", "", "", "show")
        }
        findViewById<Button>(R.id.bt_delete)?.run {
            ViewUtils.setVisible(this, realEditMode)
        }.also {
            if (findViewById<Button>(R.id.bt_delete)?.visibility == View.VISIBLE) EventTracker.getInstance()
                .track("80000104", "page", "", "", "", "show")
        }
        // The right button's label follows the mode, with this activity passed as listener;
        // onClick's actionbar_right_container branch toggles the mode.
        setActionBarRightContent(
            when (realEditMode) {
                true -> "完成"
                else -> "管理"
            },
            this
        )

        // The right button is shown only when there is at least one row.
        updateRightVisible(phraseMyAdapter?.data.isNullOrEmpty().not())

        if (phraseMyAdapter?.data.isNullOrEmpty().not()) EventTracker.getInstance()
            .track("80000101", "page", "", "", "", "show")

        // The footer is hidden for an empty list, so only the empty view is shown.
        footerView?.run {
            ViewUtils.setVisible(this, phraseMyAdapter?.data.isNullOrEmpty().not())
        }
    }

    override
    fun update(observable: Observable, o: Any) {
        // The cast throws ClassCastException if the broadcaster passes anything other than an
        // EventMessage.
        val eventMessage = o as EventMessage
    }

    override fun onDestroy() {
        // Tracked before super.onDestroy, then the activity unregisters from the broadcaster.
        EventTracker.getInstance().track("80000100", "entry", "", "", "", "click")
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override
    fun isTranslucentStatusBar(): Boolean {
        return true
    }

    companion object {
        /**
         * Intent extra key under which start stores the tab.
         */
        var EMOJI_TAB: String = "emoji_tab"

        /**
         * emojiTab may be null. The cast to Serializable throws if a non-null EmojiTab is not
         * Serializable.
         */
        fun start(context: Activity, emojiTab: AppCloudBean.EmojiTab? = null) {
            val intent = Intent(context, PhraseMyMiYuAct::class.java)
            intent.putExtra(
                EMOJI_TAB, emojiTab as Serializable?
            )
            context.startActivity(intent)
        }
    }
}
