/*
 * Fetches a cloud phrase list for an emoji tab and hands the parsed PhraseBean list to a
 * CloudPhraseLoadListener, and keeps phrase usage records in memory until they are written out.
 * loadData runs the request on BackgroundExecutor and posts every listener call through
 * AppUtils.getMainHandler. The save methods append tab-separated records to the shared
 * memoryCacheLog, built by createPhraseLog. saveMemoryCache drains that list into one JSON array
 * and logs it. It runs when reset is called, or from saveOnKeySendLog once five records are
 * queued.
 */
package com.ralberen.keyboard.core

import com.ralberen.biz.IBussinessCallback
import android.os.Bundle
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.biz.utils.BizUtils
import com.ralberen.keyboard.bean.PhraseBean
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 云端短语辅助工具类
 */
class CloudPhraseHelper {

    companion object {
        /**
         * 统计数据全局变量
         */
        const val SELECT_TYPE = "select"
        const val ID_SPLIT_FLAG = "@"
        const val WANG_CHAT_SOURCE = "wangchat"
        const val WANG_COMMENT_SOURCE = "wangcomment"

        private const val FEILD_SPLIT_FLAG = "\t"
        private const val CACHE_MAX_COUNT = 10

        // 1: 未上传; 2: 已上传
        const val LOG_UNSEND_TYPE = "1"
        const val LOG_SEND_TYPE = "2"

        private const val PHRASE_TAG_KEY = "phrase_tag"
        /**
         * Shared by all save methods and emptied only by saveMemoryCache, so records pile up until
         * reset or a one-key send reaches the threshold.
         */
        private var memoryCacheLog = ArrayList<String>()

        /**
         * 加载数据
         */
        fun loadData(emojiTab: AppCloudBean.EmojiTab?, type: String?, callback: CloudPhraseLoadListener?) {
            // A null tab or a tab with a null id returns at once without calling the listener, so
            // callers get neither success nor error in that case.
            emojiTab?.takeIf { it.id != null }?.run {
                BackgroundExecutor.getInstance().execute(object : Runnable {

                    override fun run() {
                        val params = hashMapOf("typeid" to id)

                        try {
                            // If getBusiness returns null, the !! throws inside this try, and the
                            // outer catch reports onLoadError.
                            BizClientProvider.getBusiness(AppUtils.getContext())!!.startSession(
                                    ApiUrls.PHRASE_LIST,
                                    params,
                                    object : IBussinessCallback.Stub() {
                                        override fun onBundleResult(bundle: Bundle?) {
                                            val list = ArrayList<PhraseBean>()
                                            try {
                                                // A missing or malformed result makes the parse
                                                // throw, which the catch below reports; the list
                                                // collected so far, possibly empty, is still
                                                // delivered as a success.
                                                val result = bundle?.get("result") as String?
                                                LogUtils.d(PHRASE_TAG_KEY, "result  $result")
                                                val jsonArray = JSONArray(result)

                                                if(jsonArray.length() > 0 ){
                                                    for(i in 0 until  jsonArray.length()){
                                                        // Entries that JsonUtils cannot map to PhraseBean
                                                        // come back null and are skipped, so the list may
                                                        // hold fewer items than the array.
                                                        val jsonParam = JsonUtils.fromJson(jsonArray.optString(i), PhraseBean::class.java)
                                                        if(jsonParam != null){
                                                                list.add(jsonParam)
                                                            // Every kept bean is stamped with the load time; the
                                                            // bean is already in the list, so the stamp is
                                                            // visible through it.
                                                            jsonParam.lastUpdateTime = System.currentTimeMillis()
                                                        }
                                                    }
                                                }
                                            } catch (e: java.lang.Exception) {
                                                BugTagsManager.Companion.getInstance().sendThrowable(e)
                                                e.printStackTrace()
                                            }

                                            // Success is reported even after a parse failure; the
                                            // listener tells an empty result apart only by the
                                            // list size.
                                            AppUtils.getMainHandler().post(object : Runnable {
                                                override fun run() {
                                                    callback?.onLoadSuccess(list, type)
                                                }
                                            })
                                        }

                                        // A result message calls onLoadError, and no list is passed.
                                        override fun onResultMessage(resultMsg: String?) {
                                            AppUtils.getMainHandler().post(object : Runnable {
                                                override fun run() {
                                                    callback?.onLoadError()
                                                }
                                            })
                                        }
                                    })
                        } catch (e: Exception) {
                            // 请求异常时通知加载失败
                            AppUtils.getMainHandler().post(object : Runnable {
                                override fun run() {
                                    callback?.onLoadError()
                                }
                            })
                        }
                    }
                })
            }

        }

        /** When a phrase popup closes: the phrase records kept in memory are written out. */
        fun reset() {
            saveMemoryCache()
        }

        /**
         * 输出内存中的短语统计记录并清空
         */
        fun saveMemoryCache() {
            if (memoryCacheLog.isEmpty()) {
                return
            }

            val jsonArray = JSONArray()
            // Records are put in insertion order, so the logged array keeps the order in which
            // phrases were used.
            memoryCacheLog.forEach {
                jsonArray.put(it)
            }
            // Clearing before logging leaves the cache empty for new records.
            memoryCacheLog.clear()
            LogUtils.d(PHRASE_TAG_KEY, jsonArray.toString())
        }

        /**
         * 保存选中短语的统计数据
         */
        fun savePhraseLog(id: String?, inScName: String?, inScId: String?, logtype: String?) {
            // Only queues the record; it is written out by the next reset or by a one-key send
            // that reaches the threshold.
            memoryCacheLog.add(createPhraseLog(id, inScName, inScId, logtype, System.currentTimeMillis().toString(),"0", SELECT_TYPE))
        }

        /**
         * 保存一键发送的统计数据到缓存
         */
        fun saveOnKeySendLog(id: String?, inScName: String?, inScId: String?, logtype: String?, from: String) {
            memoryCacheLog.add(createPhraseLog(id, inScName, inScId, logtype, System.currentTimeMillis().toString(), "0", from))

            // Example: four queued select records plus this send make five, so the cache is logged
            // and cleared; with three queued, it waits.
            if(memoryCacheLog.size >= 5){
                saveMemoryCache()
            }

        }

        /**
         * 按指定时间保存一条统计记录到内存缓存
         */
        fun saveOnKeySendMemoryCache(
                id: String?,
                inScName: String?,
                inScId: String?,
                logtype: String?,
                time: String) {
            // Uses the caller-supplied time and marks the record with "1" in the one-key-send
            // field, where the other save methods write "0".
            memoryCacheLog.add(createPhraseLog(id, inScName, inScId, logtype, time, "1",  SELECT_TYPE))
        }

        /**
         * 拼接一条短语统计记录
         */
        private fun createPhraseLog(id: String?, inScName: String?, inScId: String?, logtype: String?, sendTime: String?, onKeySend: String?, success: String?): String {
            // Record layout: encoded id, inScName, inScId and logtype, then the raw sendTime, the
            // one-key flag and the last argument, each followed by a tab, ending with a JSON
            // object holding the encoded identifier under "dyqid".
            val jsonObject = JSONObject()
            jsonObject.put("dyqid", BizUtils.encode(BizUtils.getIdentifier()))
            val sb = StringBuilder()
            sb.append(BizUtils.encode(id))
                    .append(FEILD_SPLIT_FLAG)
                    .append(BizUtils.encode(inScName))
                    .append(FEILD_SPLIT_FLAG)
                    .append(BizUtils.encode(inScId))
                    .append(FEILD_SPLIT_FLAG)
                    .append(BizUtils.encode(logtype))
                    .append(FEILD_SPLIT_FLAG)
                    .append(sendTime)
                    .append(FEILD_SPLIT_FLAG)
                    .append(onKeySend)
                    .append(FEILD_SPLIT_FLAG)
                    .append(success)
                    .append(FEILD_SPLIT_FLAG)
                    .append(jsonObject.toString())
            return sb.toString()
        }
    }

    /**
     * onLoadSuccess gets the list built in loadData, which may be empty, with the type passed to
     * loadData unchanged; onLoadError carries no details.
     */
    interface CloudPhraseLoadListener {
        fun onLoadSuccess(secondLevelList: ArrayList<PhraseBean>?, type: String?)
        fun onLoadError()
    }
}
