package com.ralberen.keyboard.core

import android.support.v7.widget.GridLayoutManager
import com.ralberen.keyboard.bean.WechatExpressionBean
import java.util.ArrayList

// In one-key send mode the last item spans both columns.
class WxPhraseSpanSizeLookup(
    private val view: WxPhraseView,
    private val list: ArrayList<WechatExpressionBean.DatalistDTO>
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // The value 2 assumes a two-column grid. oneKeySend is read live on each call. An empty
        // list never matches, because size - 1 is -1.
        if (view.oneKeySend && position == list.size - 1) return 2
        return 1
    }
}
