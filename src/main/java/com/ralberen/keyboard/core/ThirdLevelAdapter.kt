/*
 * Shows a list of phrases in a RecyclerView and commits the tapped phrase into the current editor
 * through the input method service. setData fills the list and builds the log id, setIME and
 * setLockedPhrase set the mode, and clicks reach OnItemClickConfirm through each row's position
 * tag. In normal mode one phrase is committed at once, optionally a random pick from the item's
 * sub-list. In locked mode several phrases are queued on a main-looper Handler at growing delays.
 * Each commit inserts the text, then sends a newline after switching the editor action to send.
 */
package com.ralberen.keyboard.core

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseBean
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.cyralin.llibrary.utils.text.StringUtils

class ThirdLevelAdapter(val mContext: Context) :
        RecyclerView.Adapter<ThirdLevelAdapter.ThirdLevelViewHolder>() {

    /**
     * When true and the tapped item has a non-empty sub-list, the sub-list is used: one random
     * member in normal mode, every member in locked mode.
     */
    private var mIsRandom = false
    private var mIMEService: MiYuIMEService? = null
    /**
     * Selects the one-key path in onConfirmItemClick and is checked again by the handler when a
     * message arrives, so clearing it drops queued phrases that have not been sent yet.
     */
    private var mIsLockedPhrase = false
    // 为 true 时最后一项显示解锁提示
    private var mOneKeySendAll = false
    // 上个发送的短语的下标
    private var mLastSendIndex = 0
    // 数据list
    private val mThirdLevelList = ArrayList<PhraseBean.ThirdLevelBean>()
    private val mItemClickConfirm = OnItemClickConfirm()
    // 一键发送消息定义
    private val ONKEY_SEND = 100
    val mBottomSelectedTextColor = DrawableUtils.resolveColor(ThemeManager.spaceTextColor)

    private val mTitleColor = DrawableUtils.resolveColor(ThemeManager.spaceTextColor)
    private val mLockColor = StringUtils.getColor(R.color.color_common_btn)

    /**
     * Reset to 500 on each locked click and raised by 500 for every message posted, so queued
     * phrases go out at 500, 1000, 1500 ms and so on.
     */
    private var mSendDelayTime: Long = 500 // 一键发送延迟时间
    private var mLogId = "" // firstLevelId@secondLevelId@

    /**
     * Set by setData to the prev_id of the last list item and used in the log id and the unlock
     * event.
     */
    private var mSecondLevelId = ""

    /**
     * Bound to the main looper, so queued phrases are committed on the UI thread in the order they
     * were posted.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val text = msg.obj as String
            if (!mIsLockedPhrase) return
            commitText(text)
        }
    }

    private val mPlayVideo: View.OnClickListener = View.OnClickListener { }

    inner class ThirdLevelViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

        private val mRlContent: FrameLayout = parent.findViewById(R.id.item_quick_phrases_view_fl)
        private val mTvTitle: TextView = parent.findViewById(R.id.item_quick_phrases_view_tv_title)
        private val mFlLockHintContent = parent.findViewById<FrameLayout>(R.id.item_quick_phrases_view_locked)


        fun bindData(position: Int) {
            // The last row becomes the unlock hint only when setData was given isLockedPhrase, and
            // that row's data item is then not shown.
            if (position == itemCount - 1 && mOneKeySendAll) {
                mRlContent.visibility = View.GONE
                mFlLockHintContent.visibility = View.VISIBLE
                mFlLockHintContent.background = getLockBgDrawable()
                mFlLockHintContent.setOnClickListener(mPlayVideo)
                // Reported on every bind of this row, so scrolling it back into view reports it
                // again.
                sendUnlockLog("show")
            } else {
                mRlContent.visibility = View.VISIBLE
                mFlLockHintContent.visibility = View.GONE
                mTvTitle.typeface = FontUtils.getTypeface(true)
                mTvTitle.text = mThirdLevelList[position].name
                // The line count is known only after layout, so the gravity is chosen just before
                // drawing. The listener removes itself so it runs once per bind. One line is
                // centered, and more lines are left-aligned.
                mTvTitle.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
                    override fun onPreDraw(): Boolean {
                        mTvTitle.viewTreeObserver.removeOnPreDrawListener(this)
                        if (mTvTitle.lineCount <= 1) {
                            mTvTitle.gravity = Gravity.CENTER
                        } else {
                            mTvTitle.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                        }
                        return true
                    }

                })
                mTvTitle.setTextColor(this@ThirdLevelAdapter.mBottomSelectedTextColor)
                // The click listener reads this tag back as the item index.
                mRlContent.tag = position
                mRlContent.setOnClickListener(mItemClickConfirm)
            }
        }
    }

    override fun getItemCount(): Int = mThirdLevelList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThirdLevelViewHolder {
        val itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_quick_phrases_view_layout, parent, false)
        return ThirdLevelViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ThirdLevelViewHolder, position: Int) {
        holder.bindData(position)
    }

    private fun getGradientDrawable(): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setStroke(DrawableUtils.dp(.5f), DrawableUtils.withAlpha(20, mTitleColor))
        gradientDrawable.setColor(DrawableUtils.withAlpha(14, mTitleColor))
        gradientDrawable.cornerRadius = DrawableUtils.dp(5f).toFloat()
        return gradientDrawable
    }

    private fun getLockBgDrawable(): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setStroke(DrawableUtils.dp(.5f), mLockColor)
        gradientDrawable.cornerRadius = DrawableUtils.dp(30f).toFloat()
        return gradientDrawable
    }


    fun setData(thirdLevelList: ArrayList<PhraseBean.ThirdLevelBean>?, isRandom: Boolean,
                firstLevelId: String?, isLockedPhrase: Boolean) {
        this.mThirdLevelList.clear()
        // A null list leaves the adapter empty and returns after notifying, before updating the
        // flags and the log id.
        thirdLevelList ?: run { notifyDataSetChanged(); return }
        this.mIsRandom = isRandom
        this.mThirdLevelList.addAll(thirdLevelList)
        notifyDataSetChanged()
        // forEach overwrites mSecondLevelId for every item and leaves the last item's prev_id. An
        // empty list keeps the previous value.
        if (mThirdLevelList.isNotEmpty()){
            mThirdLevelList.forEach {
                it.let {
                    mSecondLevelId = it.prev_id
                }
            }
        }

        mOneKeySendAll = isLockedPhrase
        // Example: firstLevelId "a" and second id "b" give "a@b@". A null firstLevelId is written
        // as "null".
        mLogId = "$firstLevelId@${mSecondLevelId}@"
    }

    fun setIME(IME: MiYuIMEService?) {
        mIMEService = IME
    }

    fun setLockedPhrase(isLockedPhrase: Boolean) {
        this.mIsLockedPhrase = isLockedPhrase
    }

    // 上报解锁标签事件
    private fun sendUnlockLog(action: String) {
        EventTracker.getInstance().track(
                "30000935",
                "entry",
                "unlocklabel",
                mSecondLevelId,
                action,
                ""

        )
    }

    private inner class OnItemClickConfirm : View.OnClickListener {

        override fun onClick(v: View?) {
            // Only data rows get this listener, and their tag is set to an Int before it is
            // attached.
            onConfirmItemClick(v?.tag as Int)
        }

        fun onConfirmItemClick(position: Int) {
            // Every click first cancels phrases still queued from an earlier one-key send.
            mHandler.removeMessages(ONKEY_SEND) // 清除一键发送的任务
            // Guards against a tag left over from a longer list after setData has shrunk it.
            if (mThirdLevelList.size <= position) return
            val item = mThirdLevelList[position]
            val currentLogId = "$mLogId${item.id}"
            val poolTypeBeanList = item.list
            val randomSize = poolTypeBeanList?.size ?: 0
            if (mIsLockedPhrase) { // 一键发送所有
                mSendDelayTime = 500L // 重置一键发送延迟时间
                val time = System.currentTimeMillis()
                if (mIsRandom) {
                    if (randomSize > 0) {
                        // Every sub-list phrase is queued in order, and each is cached under the
                        // item's log id extended by its own id.
                        poolTypeBeanList?.forEach { poolTypeBean ->
                            postDelayedMessage(poolTypeBean.name)
                            CloudPhraseHelper.saveOnKeySendMemoryCache("$currentLogId@${poolTypeBean.id}", poolTypeBean.name,
                                    poolTypeBean.id, "1", time.toString())
                        }
                    } else {
                        // Without a sub-list this queues the same sequence as the non-random
                        // branch below, all cached under the tapped item's log id.
                        mThirdLevelList.forEachIndexed { index, bean ->
                            if (index >= position) {
                                postDelayedMessage(bean.name)
                                CloudPhraseHelper.saveOnKeySendMemoryCache(currentLogId, bean.name, bean.id, "1", time.toString())
                            }
                        }
                    }
                } else {
                    // Example: tapping index 2 of five items queues items 2, 3 and 4 at 500, 1000
                    // and 1500 ms.
                    mThirdLevelList.forEachIndexed { index, bean ->
                        if (index >= position) {
                            postDelayedMessage(bean.name)
                            CloudPhraseHelper.saveOnKeySendMemoryCache(currentLogId, bean.name, bean.id, "1", time.toString())
                        }
                    }
                }
            } else { // 正常点击
                if (mIsRandom) {
                    if (randomSize > 0) {
                        // Example: with three sub-phrases the pick is 0, 1 or 2. If it equals the
                        // last sent index it is drawn again at most twice, so a repeat is less
                        // likely but still possible.
                        var randomIndex = (Math.random() * randomSize).toInt()
                        var i = 0
                        while (randomIndex == mLastSendIndex && i < 2) {
                            randomIndex = (Math.random() * randomSize).toInt()
                            i++
                        }
                        // mLastSendIndex is shared by all items, so the repeat check compares
                        // against the last pick from any item.
                        mLastSendIndex = randomIndex
                        if (randomIndex >= randomSize) {
                            randomIndex = randomSize - 1
                        }
                        if (randomIndex < 0) {
                            randomIndex = 0
                        }
                        // randomSize is above zero only when the list is non-null, so the non-null
                        // assertion holds here.
                        val chooseBean = poolTypeBeanList!![randomIndex]
                        commitText(chooseBean.name)
                        CloudPhraseHelper.savePhraseLog("$currentLogId@${chooseBean.id}",
                                chooseBean.name,
                                chooseBean.id, "1")
                    } else {
                        commitText(item.name)
                        CloudPhraseHelper.savePhraseLog(currentLogId, item.name, item.id, "1")
                    }
                } else {
                    commitText(item.name)
                    CloudPhraseHelper.savePhraseLog(currentLogId, item.name, item.id, "1")
                }

            }
        }
    }

    /**
     * Each call uses the current delay and then lengthens it, which spaces consecutive messages
     * 500 ms apart.
     */
    private fun postDelayedMessage(text: String) {
        val msg = Message.obtain()
        msg.what = ONKEY_SEND
        msg.obj = text
        mHandler.sendMessageDelayed(msg, mSendDelayTime)
        mSendDelayTime += 500L
    }

    /**
     * Does nothing unless both an editor info and an input connection exist. The editor's
     * imeOptions is set to the send action before the newline is sent, and the pending-shown flag
     * follows the locked mode.
     */
    private fun commitText(text: String) {
        val editorInfo = mIMEService?.currentInputEditorInfo
        val inputConnection = mIMEService?.currentInputConnection
        if (inputConnection != null && editorInfo != null) {
            editorInfo.imeOptions = EditorInfo.IME_ACTION_SEND
            // A newCursorPosition of 1 puts the cursor after the inserted text.
            inputConnection.commitText(text, 1)
            mIMEService?.setPendingShown(mIsLockedPhrase)
            mIMEService?.sendKeyChar('\n')
        }

    }

}
