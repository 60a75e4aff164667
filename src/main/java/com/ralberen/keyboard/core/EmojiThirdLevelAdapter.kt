/*
 * Shows a list of expression entries as tappable keyboard cells and, on a tap, commits text to the
 * input method's current editor, then sends a newline key. setData loads the entries and their
 * parent bean, and setIME supplies the service that every send goes through. While locked through
 * updateOneKeySendAllState, a tap queues the tapped entry and each later one as delayed
 * main-looper messages, one second apart. While unlocked, only the tapped entry is sent, at once.
 * A bean whose is_native is "1" gets the entry name and its android_code as two separate sends;
 * other beans get them joined into one send.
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
import com.ralberen.keyboard.bean.WechatExpressionBean
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.util.MainHandler
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * Adapter displaying third-level expression items inside the custom keyboard.
 */
class EmojiThirdLevelAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var imeService: MiYuIMEService? = null

    private var isRandom = false
    private var isLocked = false
    private var oneKeySendAll = false

    private var expressionBean: WechatExpressionBean? = null
    private var logId = ""
    private var secondLevelId = ""
    private var secondId = ""
    private var lastSendIndex = 0
    /**
     * Delay for the next queued send. A locked tap resets it to 500, and each scheduled entry adds
     * 1000, so entries go out at 500, 1500, 2500 ms and so on.
     */
    private var sendDelayTime = 500L

    private val thirdLevelList = ArrayList<WechatExpressionBean.DatalistDTO>()
    private val itemClickConfirm = ItemClickListener()
    /**
     * The `what` code on every queued send, so that removeMessages can cancel the whole pending
     * sequence in one call.
     */
    private val oneKeySendMessage = 100
    /**
     * Kept as a Long because 0xFF666666 is above Int's maximum; toInt() at bind time turns it into
     * the matching ARGB int.
     */
    val bottomSelectedTextColor = 0xFF666666

    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val dto = msg.obj as WechatExpressionBean.DatalistDTO
            // Checked when the message is delivered, so a queued entry is dropped if the lock was
            // released after it was scheduled.
            if (!isLocked) return
            val bean = expressionBean!!
            // For native beans the name and the code are committed as two sends, 500 ms apart.
            if ("1" == bean.is_native) {
                sendText(dto.name)
                MainHandler.get().postDelayed({ sendText(expressionBean!!.android_code) }, 500)
            } else {
                sendText("${dto.name}${expressionBean!!.android_code}")
            }
        }
    }

    private val lockColor: Int = StringUtils.getColor(R.color.color_common_btn)

    private val lockClickListener = View.OnClickListener {
        onTextSent("show")
    }

    private fun buildLockBackground() = GradientDrawable().apply {
        setStroke(
            DrawableUtils.dpToPx(0.5f),
            lockColor
        )
        cornerRadius = DrawableUtils.dpToPx(30f).toFloat()
    }

    fun setData(
        list: ArrayList<WechatExpressionBean.DatalistDTO>?,
        oneKeySendAll: Boolean,
        bean: WechatExpressionBean,
        secondId: String,
        isRandom: Boolean
    ) {
        // The list is cleared before the null check, so a null list empties the adapter but keeps
        // the previous bean, flags and ids.
        thirdLevelList.clear()
        if (list == null) {
            notifyDataSetChanged()
            return
        }
        this.oneKeySendAll = oneKeySendAll
        this.expressionBean = bean
        this.secondLevelId = secondId
        thirdLevelList.addAll(list)
        notifyDataSetChanged()
        this.isRandom = isRandom
        // Prefix joined with an entry id on click, so bean id "7" and secondId "a" give "7@a@",
        // and an entry id "3" then gives "7@a@3".
        logId = "${bean.id}@${secondId}@"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createItemHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_wx_emoji_view_layout, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = thirdLevelList.size

    fun bindItem(holder: ItemViewHolder, position: Int) {
        holder.bindData(position)
    }

    fun setIME(service: MiYuIMEService?) {
        this.imeService = service
    }

    fun updateOneKeySendAllState(lock: Boolean) {
        this.isLocked = lock
        // Any change of lock state cancels every queued send, which stops a running sequence.
        messageHandler.removeMessages(oneKeySendMessage)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val contentLayout = itemView.findViewById<FrameLayout>(R.id.item_quick_phrases_view_fl)
        private val lockHintLayout = itemView.findViewById<FrameLayout>(R.id.item_quick_phrases_view_locked)
        private val titleView = itemView.findViewById<TextView>(R.id.item_quick_phrases_view_tv_title)

        fun bindData(position: Int) {
            // With isRandom, the last position shows the lock hint instead of an entry, so that
            // entry's name is never shown.
            if (position == itemCount - 1 && isRandom) {
                contentLayout.visibility = View.GONE
                lockHintLayout.visibility = View.VISIBLE
                lockHintLayout.background = buildLockBackground()
                lockHintLayout.setOnClickListener(lockClickListener)
                onTextSent("show")
            } else {
                contentLayout.visibility = View.VISIBLE
                lockHintLayout.visibility = View.GONE
                titleView.typeface = FontUtils.getTypeface(true)
                titleView.text = thirdLevelList[position].name
                // The line count is only known after layout, so this runs once before the first
                // draw. One line is centered, more lines are left-aligned and vertically centered.
                // It then removes itself so it does not run on every frame.
                titleView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (titleView.lineCount <= 1) {
                            titleView.gravity = Gravity.CENTER
                        } else {
                            titleView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                        }
                        titleView.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                })
                titleView.setTextColor(bottomSelectedTextColor.toInt())
                // The position travels in the tag to the single shared click listener, which casts
                // it back to Int.
                contentLayout.tag = position
                contentLayout.setOnClickListener(itemClickConfirm)
            }
        }
    }

    private fun scheduleSend(dto: WechatExpressionBean.DatalistDTO) {
        val message = Message.obtain()
        message.what = oneKeySendMessage
        message.obj = dto
        messageHandler.sendMessageDelayed(message, sendDelayTime)
        sendDelayTime += 1000
    }

    private fun sendText(content: String) {
        val editorInfo = imeService?.currentInputEditorInfo
        val inputConnection = imeService?.currentInputConnection
        // Nothing is sent when no service is set or there is no current editor.
        if (inputConnection != null && editorInfo != null) {
            // Setting the send action before sendKeyChar('\n') lets an InputMethodService-based
            // service treat the newline as the editor's send action.
            editorInfo.imeOptions = EditorInfo.IME_ACTION_SEND
            inputConnection.commitText(content, 1)
            imeService?.setPendingShown(isLocked)
            imeService?.sendKeyChar('\n')
        }
    }

    private fun onTextSent(text: String) {
    }

    private inner class ItemClickListener : View.OnClickListener {
        override fun onClick(v: View?) { onConfirmItemClick(v?.tag as Int) }

        fun onConfirmItemClick(position: Int) {
            // Each tap first cancels pending sends, so a new tap restarts the sequence from the
            // new position.
            messageHandler.removeMessages(oneKeySendMessage)
            // Ignores a tag position that lies past the end of the current list.
            if (thirdLevelList.size <= position) return
            val dto = thirdLevelList[position]
            val seedLogId = "$logId${dto.id}"

            if (isLocked) {
                sendDelayTime = 500
                if (oneKeySendAll) {
                    // Example: with 5 entries, tapping index 2 queues entries 2, 3 and 4 at 500,
                    // 1500 and 2500 ms.
                    thirdLevelList.forEachIndexed { index, item ->
                        if (index >= position) scheduleSend(item)
                    }
                } else {
                    thirdLevelList.forEachIndexed { index, item ->
                        if (index >= position) scheduleSend(item)
                    }
                }
            } else {
                if (oneKeySendAll) {
                    // Native bean: the name is sent now and android_code 300 ms later, each as its
                    // own commit and newline.
                    if ("1" == expressionBean!!.is_native) {
                        sendText(dto.name)
                        MainHandler.get().postDelayed({ sendText(expressionBean!!.android_code) }, 300)
                    } else {
                        // Non-native bean: the name and android_code go out joined in a single
                        // commit.
                        sendText("${dto.name}${expressionBean!!.android_code}")
                    }
                } else {
                    if ("1" == expressionBean!!.is_native) {
                        sendText(dto.name)
                        MainHandler.get().postDelayed({ sendText(expressionBean!!.android_code) }, 300)
                    } else {
                        sendText("${dto.name}${expressionBean!!.android_code}")
                    }
                }
            }
        }
    }
}
