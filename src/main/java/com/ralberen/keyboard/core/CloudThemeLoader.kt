/*
 * Fetches emoji theme data through HttpManager from the category and detail endpoints. getGifTabs
 * answers at once from a process-level string cache and only uses its network response to rewrite
 * that cache, so callers see what an earlier call saved. The other methods pass each response or
 * failure straight to an OnLoadListener.
 */
package com.ralberen.keyboard.core

import com.ralberen.keyboard.emoji.bean.EmojiBean
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * 云端主题 Loader
 *
 * 提供 GIF / 套图两类网络数据：
 *   - getGifTabs：带本地缓存的 GIF 侧 theme 列表
 *   - getGifListData：指定 theme_id 的详情
 *   - getTaotuData / getTaotuDetailData：套图侧
 */
object CloudThemeLoader {

    /**
     * Both callbacks take nullable arguments, so implementations must handle a null list or null
     * error fields.
     */
    interface OnLoadListener<T> {
        fun onLoadSuccess(list: List<T?>?)
        fun onLoadFail(errCode: String?, errMsg: String?)
    }

    /**
     * GIF tab 列表查询，带本地缓存：
     *   1. 先返回缓存里上次保存的 theme 列表（可能为空）
     *   2. 请求接口，成功后写回缓存
     */
    fun getGifTabs(): List<EmojiCategoryBean.ThemeBean>? {
        // The method returns this list, so it gives an empty list rather than null when nothing is
        // cached or parsing yields nothing.
        val cachedThemes = ArrayList<EmojiCategoryBean.ThemeBean>()
        val ret = CacheHelper.getProcessString(ContextUtils.getContext(), "Main_key_gif_tabs", "")
        if (!StringUtils.isEmpty(ret)) {
            val cached = JsonUtils.parseArray(ret, EmojiCategoryBean.ThemeBean::class.java)
            if (!StringUtils.isEmpty(cached)) {
                cachedThemes.addAll(cached)
            }
        }
        val params = HashMap<String, String>()
        // The same category endpoint serves getTaotuData, and the two requests differ only in this
        // value ("3" here, "2" there).
        params["category_type"] = "3"
        HttpManager.request(
            ApiUrls.EMOJI_CATEGORY,
            params,
            object : HttpCallback<List<EmojiCategoryBean>>() {
                override fun onSuccess(t: List<EmojiCategoryBean>) {
                    // Only the first category's themes are cached. An empty response makes
                    // firstCategory null, so the old cache entry is kept.
                    val firstCategory = t.firstOrNull()
                    val themeList = firstCategory?.theme
                    if (!StringUtils.isEmpty(themeList)) {
                        val tabs = JsonUtils.toJson(themeList)
                        CacheHelper.putProcessString(ContextUtils.getContext(), "Main_key_gif_tabs", tabs)
                    }
                }

                // Failures are silently ignored, leaving the previously cached tabs in place for
                // the next call.
                override fun onFailure(errCode: String, errMsg: String) {}
            })
        // This is the list read before the request was issued, so a fresh response shows up only
        // on a later call.
        return cachedThemes
    }

    fun getGifListData(id: String, onLoadListener: OnLoadListener<EmojiBean>) {
        val params = HashMap<String, String>()
        params["theme_id"] = id
        HttpManager.request(
            ApiUrls.THEME_DETAIL, params, object : HttpCallback<List<EmojiBean>>() {
                override fun onSuccess(t: List<EmojiBean>) {
                    onLoadListener.onLoadSuccess(t)
                }

                override fun onFailure(errCode: String, errMsg: String) {
                    onLoadListener.onLoadFail(errCode, errMsg)
                }
            })
    }

    fun getTaotuData(onLoadListener: OnLoadListener<EmojiCategoryBean>) {
        val params = HashMap<String, String>()
        params["category_type"] = "2"
        HttpManager.request(
            ApiUrls.EMOJI_CATEGORY,
            params,
            object : HttpCallback<List<EmojiCategoryBean>>() {
                override fun onSuccess(t: List<EmojiCategoryBean>) {
                    onLoadListener.onLoadSuccess(t)
                }

                override fun onFailure(errCode: String, errMsg: String) {
                    onLoadListener.onLoadFail(errCode, errMsg)
                }
            })
    }

    /**
     * Unlike getGifListData, a null id is accepted and sent as a null theme_id value, and the
     * response list and its items are typed nullable.
     */
    fun getTaotuDetailData(id: String?, onLoadListener: OnLoadListener<EmojiBean>) {
        HttpManager.request(
            ApiUrls.THEME_DETAIL, mapOf<String, String?>("theme_id" to id),
            object : HttpCallback<List<EmojiBean?>?>() {
                override fun onSuccess(t: List<EmojiBean?>?) {
                    onLoadListener.onLoadSuccess(t)
                }

                override fun onFailure(errCode: String, errMsg: String) {
                    onLoadListener.onLoadFail(errCode, errMsg)
                }
            })
    }
}
