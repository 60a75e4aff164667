/*
 * Collects GIF expression log lines in a shared in-memory list and sends them as one JSON array.
 * saveMemoryCache builds one tab-separated line per event and appends it, and uploadLog drains the
 * list and passes the batch to EventTracker. Nothing is written to storage, so lines not yet
 * uploaded live only in this process.
 */
package com.ralberen.keyboard.core

import com.ralberen.biz.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

/**
 * Keeps GIF expression logs in memory and uploads them as one batch.
 */
class GifExpressUploadHelper constructor() {
    companion object {

        private const val SPLIT_FLAG = "\t"
        const val LOG_TYPE_SEND = "1"
        const val LOG_TYPE_UNSEND = "2"

        /**
         * Shared by every caller through the companion, and nothing here synchronizes access to
         * it.
         */
        private val mMemoryCachLog = ArrayList<String>()
        fun uploadLog() {
            if (mMemoryCachLog.isEmpty()) {
                return
            }
            val json = JSONArray()
            mMemoryCachLog.forEach {
                json.put(it)
            }
            // The list is cleared before upload is called, so these lines are not kept here for
            // another attempt.
            mMemoryCachLog.clear()

            EventTracker.getInstance().upload(ApiUrls.UPLOAD_LOG, json, null)
        }

        fun saveMemoryCache(id: String?, inScId: String?, inScUrl: String?, logtype: String?) {
            val logMsg = createPhraseLog(id, inScId, inScUrl, logtype)
            mMemoryCachLog.add(logMsg)
        }

        private fun createPhraseLog(id: String?, inScId: String?, inScUrl: String?, logtype: String?): String {
            val ext = JSONObject()
            ext.put("dyqid", LogUtils.encode(LogUtils.getDyqid()))
            // Field order is id, inScId, inScUrl, logtype, current millis, app version, device
            // model, then a JSON object with the encoded dyqid, and only the timestamp and the
            // JSON tail skip LogUtils.encode.
            return LogUtils.encode(id) + SPLIT_FLAG +
                    LogUtils.encode(inScId) + SPLIT_FLAG +
                    LogUtils.encode(inScUrl) + SPLIT_FLAG +
                    LogUtils.encode(logtype) + SPLIT_FLAG +
                    System.currentTimeMillis() + SPLIT_FLAG +
                    LogUtils.encode(LogUtils.getAppVersion()) + SPLIT_FLAG +
                    LogUtils.encode(LogUtils.getDeviceModel()) + SPLIT_FLAG +
                    ext.toString()
        }
    }
}
