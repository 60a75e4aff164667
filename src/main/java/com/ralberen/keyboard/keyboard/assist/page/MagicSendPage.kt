/*
 * Shows a three-column grid of send styles and, when one is tapped, sends the text last given to
 * show in that style. show and dismiss set and clear the held text. onItemClick picks a helper for
 * the style type, deletes the text from the field if it sits right before the cursor, and hands it
 * to the helper's send. The reversal style is built inline as a helper that sends the characters
 * in reverse order.
 */
package com.ralberen.keyboard.keyboard.assist.page

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.core.MagicSendAdapter
import com.ralberen.keyboard.core.MagicSendType
import com.ralberen.keyboard.keyboard.assist.magicsend.helper.BaseMagicSendHelper
import com.ralberen.keyboard.keyboard.assist.magicsend.helper.MagicEchoHelper
import com.ralberen.keyboard.keyboard.assist.magicsend.helper.MagicLoudSendHelper
import com.ralberen.keyboard.keyboard.assist.magicsend.helper.MagicRepeatSendHelper
import com.ralberen.keyboard.keyboard.assist.magicsend.helper.MagicSingleSendHelper

/**
 * The magic send tab: a grid of send styles (repeat, reversal, one character a line, echo,
 * loud). A tap takes the text typed in the field, removes it and sends it in that style.
 */
class MagicSendPage(context: Context) : AssistBasePage<String?>(context), MagicSendAdapter.MagicItemClickListener {

    /**
     * Holds the text handed in by show. It becomes null after dismiss or once the text has been
     * sent, so a second tap does nothing.
     */
    private var input: String? = null

    override fun initView() {
        val adapter = MagicSendAdapter()
        adapter.setOnItemClickListener(this)
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        // The spacing comes from the adapter's itemPadding.
        recyclerView.addItemDecoration(MagicSendAdapter.SpacesItemDecoration(adapter.itemPadding))
        recyclerView.adapter = adapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun show(data: String?) {
        input = data
    }

    override fun dismiss() {
        input = null
    }

    override fun onItemClick(type: String) {
        // Copied into a local so the null check holds for the rest of the method while the field
        // is cleared.
        val content = input
        if (content.isNullOrEmpty()) return
        val helper: BaseMagicSendHelper = when (type) {
            MagicSendType.MAGIC_SEND_REPEAT -> MagicRepeatSendHelper()
            MagicSendType.MAGIC_SEND_SINGLE -> MagicSingleSendHelper()
            MagicSendType.MAGIC_SEND_ECHO -> MagicEchoHelper()
            MagicSendType.MAGIC_SEND_LOUD -> MagicLoudSendHelper()
            MagicSendType.MAGIC_SEND_REVERSAL -> object : BaseMagicSendHelper() {
                override fun send(content: String) {
                    sendText(content.reversed())
                }
            }
            else -> return
        }
        // The typed text is replaced by what the style sends.
        val inputConnection = MiYuIMEService.getInstance()?.currentInputConnection
        // The text is deleted only when the characters just before the cursor equal it; for
        // example, "hi" is removed only if the two characters before the cursor are "hi".
        // Otherwise the field is left as it is and the text is still sent.
        if (inputConnection != null
                && inputConnection.getTextBeforeCursor(content.length, 0)?.toString() == content) {
            inputConnection.deleteSurroundingText(content.length, 0)
        }
        // Cleared before sending so that a second tap cannot send the same text again.
        input = null
        // For the reversal style, this reaches sendText, which does nothing when there is no
        // service, editor info or input connection.
        helper.send(content)
    }
}
