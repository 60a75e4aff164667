package com.ralberen.keyboard.core

import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.bean.PhraseSearchDataBean
import com.ralberen.keyboard.bean.PhraseThemeBean

/**
 * Loads the keyboard's phrase panel data: the recommended themes and the conversations found for
 * a searched text.
 */
class PhraseBulletLoader {

    /**
     * The recommended themes are those of the first phrase category, the one the phrases tab
     * hands to its recommend page.
     */
    fun loadRecommendThemes(callback: HttpCallback<ArrayList<PhraseThemeBean>>) {
        HttpManager.request(ApiUrls.PHRASE_CATEGORY, mapOf("datatype" to "-2"), false,
            object : HttpCallback<List<PhraseCategoryBean>?>() {
                override fun onSuccess(result: List<PhraseCategoryBean>?) {
                    val themes = result?.getOrNull(0)?.list
                    if (themes.isNullOrEmpty()) {
                        callback.onFailure("-1", "no recommended themes")
                    } else {
                        callback.onSuccess(ArrayList(themes))
                    }
                }

                override fun onFailure(code: String?, msg: String?) {
                    callback.onFailure(code, msg)
                }
            })
    }

    /**
     * The first page of a search.
     */
    fun searchPhrases(content: String, page: Int, callback: PhraseLoadCallback<List<PhraseSearchBean.DetailBean>>) {
        search(content, page, callback)
    }

    /**
     * A further page of a search.
     */
    fun loadSearchResult(content: String, page: Int, callback: PhraseLoadCallback<List<PhraseSearchBean.DetailBean>>) {
        search(content, page, callback)
    }

    /**
     * The answer's conversations go to the callback together with the sent parameters, so that
     * the caller can tell an answer to an older text by its "content".
     */
    private fun search(content: String, page: Int, callback: PhraseLoadCallback<List<PhraseSearchBean.DetailBean>>) {
        val params = hashMapOf(
            "content" to content,
            "type" to "scene",
            "pageNum" to page.toString(),
            "pageSize" to "15"
        )
        HttpManager.request(ApiUrls.SEARCH_MESSAGE, params, false, false,
            object : PhraseLoadCallback<PhraseSearchDataBean>(params) {
                override fun onSuccess(params: Map<String, String>?, result: PhraseSearchDataBean?) {
                    callback.onSuccess(params, result?.tags?.map { group -> PhraseSearchBean.DetailBean().apply { messages = group } } ?: emptyList())
                }

                override fun onFailure(params: Map<String, String>?, code: String?, msg: String?) {
                    callback.onFailure(params, code, msg)
                }
            })
    }
}
