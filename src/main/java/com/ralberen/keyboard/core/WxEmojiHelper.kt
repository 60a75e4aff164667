/*
 * Asks a business client for WeChat expression data on a background thread. It parses the JSON
 * array it gets back into a top-level list and a second-level list, then hands both to a
 * `CloudPhraseLoadListener` on the main thread. All the work lives in `loadData`: it builds the
 * request map, starts the session, and parses inside the session callback. Each outcome is posted
 * through the main handler. A missing client, an exception from `startSession`, or a result
 * message all give `onLoadError`. A parse failure still gives `onLoadSuccess`, with whatever the
 * lists held when parsing stopped.
 */
package com.ralberen.keyboard.core

import com.ralberen.biz.IBussinessCallback
import android.os.Bundle
import com.ralberen.keyboard.bean.WechatExpressionBean
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.LogUtils
import org.json.JSONArray

class WxEmojiHelper {

    companion object {

        /**
         * Log tag for the raw result string.
         */
        private const val PHRASH_TAG = "wx_tag"

        /**
         * Runs on the background executor. Both listener callbacks are posted to the main handler.
         * If there is no client, or startSession throws, the listener gets onLoadError.
         */
        fun loadData(typeid: String, datatype: String, listener: CloudPhraseLoadListener?) {
            BackgroundExecutor.getInstance().execute {
                // The two request parameters are passed through unchanged; `datatype` also decides
                // how the result is split below.
                val map = HashMap<String, String>()
                map["typeid"] = typeid
                map["datatype"] = datatype
                try {
                    val client = BizClientProvider.getBusiness(AppUtils.getContext())
                    // A null client is thrown into the catch just below, so it takes the same
                    // error path as a failing `startSession`.
                    if (client!=null){
                        // The callback is a binder `Stub` and may run off the main thread, which
                        // is why both outcomes are posted to the main handler.
                        client.startSession(ApiUrls.WX_EMOJI_URL, map, object: IBussinessCallback.Stub(){
                            override fun onBundleResult(bundle: Bundle?) {
                                val topLevelList = arrayListOf<WechatExpressionBean>()
                                val secondLevelList = arrayListOf<WechatExpressionBean>()
                                try {
                                    val result = if (bundle == null) {
                                        null
                                    } else {
                                        bundle["result"] as String?
                                    }
                                    LogUtils.d(PHRASH_TAG, "result  $result")
                                    // If the result is not a JSON array, this throws; the catch
                                    // below keeps both lists empty and success is still reported.
                                    val array = JSONArray(result)
                                    if (array.length() > 0) {
                                        for (i in 0 until array.length()) {
                                            // Elements that `JsonUtils` turns into null are
                                            // skipped silently.
                                            val bean = JsonUtils.fromJson(array.optString(i), WechatExpressionBean::class.java)
                                            if (bean != null) {
                                                // For `datatype` "1", a bean with an empty or
                                                // missing `datalist` becomes type 1 and goes to the
                                                // top-level list. A bean with entries is split into
                                                // one type-2 entry per element.
                                                if ("1" == datatype) {
                                                    bean.type = if (bean.datalist != null && bean.datalist.size != 0) {
                                                        2
                                                    } else {
                                                        1
                                                    }
                                                    if (bean.type == 1) {
                                                        topLevelList.add(bean)
                                                    } else {
                                                        for (ndata in bean.datalist) {
                                                            // Each child keeps its own `id` and `name` but takes
                                                            // `android_code`, `is_native` and `url` from its
                                                            // parent. For a parent with children A, B, C
                                                            // followed by a parent with D, the list ends up D,
                                                            // C, B, A.
                                                            val datas = WechatExpressionBean()
                                                            datas.type = 2
                                                            datas.android_code = bean.android_code
                                                            datas.id = ndata.id
                                                            datas.name = ndata.name
                                                            datas.is_native = bean.is_native
                                                            datas.url = bean.url
                                                            // inserted at the front, so entries end up in reverse order
                                                            secondLevelList.add(0, datas)
                                                        }
                                                    }
                                                } else {
                                                    // For any other `datatype`, beans go to the
                                                    // second-level list unchanged, with their `type`
                                                    // untouched, and the top-level list stays empty.
                                                    secondLevelList.add(bean)
                                                }

                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Entries added before the failure stay in the lists, and
                                    // control goes on to the success post below.
                                    BugTagsManager.getInstance().sendException(e)
                                    e.printStackTrace()
                                }
                                // Both lists are always non-null here, even when parsing failed.
                                AppUtils.getMainHandler().post {
                                    listener?.onLoadSuccess(topLevelList, secondLevelList)
                                }
                            }

                            // Any result message counts as a failure; its text is thrown away.
                            override fun onResultMessage(message: String?) {
                                AppUtils.getMainHandler().post {
                                    listener?.onLoadError()
                                }
                            }

                        })
                    } else throw IllegalStateException("no client")
                }catch (ignore: Exception){
                    // Only catches what goes wrong before or during `startSession`; the callbacks
                    // report their own outcomes later.
                    AppUtils.getMainHandler().post {
                        listener?.onLoadError()
                    }
                }
            }
        }
    }

    /**
     * Both methods are called on the main thread. `loadData` never passes null lists, even though
     * the parameters allow it.
     */
    interface CloudPhraseLoadListener {
        fun onLoadSuccess(topLevelList: ArrayList<WechatExpressionBean>?, secondLevelList: ArrayList<WechatExpressionBean>?)
        fun onLoadError()
    }
}
