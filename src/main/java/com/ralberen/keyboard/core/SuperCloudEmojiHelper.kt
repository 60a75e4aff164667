package com.ralberen.keyboard.core

import com.ralberen.keyboard.emoji.bean.EmojiRankBean
import org.json.JSONObject

/**
 * Loads the emoji grid of the keyboard's active-emoji popup page by page from the emoji ranking.
 * Each item reaches the listener as a JSON string {imgId, imgUrl}.
 */
class SuperCloudEmojiHelper {

    interface OnLoadListener {
        fun onLoadSuccess(list: List<String>?, isLoadMore: Boolean)
        fun onLoadFail(isLoadMore: Boolean)
    }

    companion object {
        private const val PAGE_SIZE = 20
    }

    /** The last page loaded; a first load starts again from page 1. */
    private var page = 0
    private var isLoading = false

    fun loadEmojis(isLoadMore: Boolean, listener: OnLoadListener?) {
        if (isLoading) {
            return
        }
        isLoading = true
        val nextPage = if (isLoadMore) page + 1 else 1
        val params = mapOf("page" to nextPage.toString(), "size" to PAGE_SIZE.toString())
        HttpManager.request(ApiUrls.EMOJI_RANK, params, object : HttpCallback<EmojiRankBean>() {
            override fun onSuccess(body: EmojiRankBean?) {
                isLoading = false
                page = nextPage
                val list = ArrayList<String>()
                body?.images?.forEach {
                    if (it != null) {
                        val obj = JSONObject()
                        obj.put("imgId", it.id)
                        obj.put("imgUrl", it.url ?: it.image)
                        list.add(obj.toString())
                    }
                }
                listener?.onLoadSuccess(list, isLoadMore)
            }

            override fun onFailure(errCode: String, errMsg: String) {
                isLoading = false
                listener?.onLoadFail(isLoadMore)
            }
        })
    }
}
