/*
 * Keeps the lexicon table in step with the server's lexicon list and with the files already in the
 * lexicon folder. reloadLexiconToDB fetches the first page of up to 100 entries and parses the
 * nested JSON reply. It then deletes rows whose tid is no longer listed, and inserts listed
 * lexicons not yet stored whose download file is already present locally.
 * LexiconUtil.appendEnabledLexicons later reads those rows back and passes each enabled one that
 * has a file to the engine.
 */
package com.ralberen.keyboard.util

import com.brinotro.chocolateime.Engine
import com.ralberen.biz.utils.ParamsHelper
import com.ralberen.keyboard.core.ApiClient
import com.ralberen.keyboard.core.ApiService
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.AppPaths
import com.ralberen.keyboard.core.LexiconDao
import com.ralberen.keyboard.dbentity.LexiconEntity
import com.ralberen.keyboard.lexicon.bean.LexiconBean
import com.cyralin.llibrary.utils.JsonUtils
import java.io.File
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Ends with a separator, so a bare file name appended to it gives a full path.
 */
val LEXICON_BASE_PATH: String = AppPaths.getRootPath() + "lexicon" + File.separator

//初始化词库到数据库中

fun reloadLexiconToDB() {
    //获取存储目录文件夹下的所有文件
    val lexiconPath = LEXICON_BASE_PATH
    val lexiconBaseDir = File(lexiconPath)
    // With no folder or no files, nothing could be matched, so the database is left untouched and
    // no request is made.
    if (!lexiconBaseDir.exists() || (lexiconBaseDir.listFiles().size == 0)) {
        return
    }
    val fileList = lexiconBaseDir.listFiles()
    //请求词库列表
    val service = ApiClient.createServiceWithTimeout(ApiService::class.java, 1000, 2000)
    // If the service cannot be created, the block is skipped and nothing changes.
    service?.run {
        val params = ParamsHelper.getCommonParams()
        params["pageNo"] = "1"
        params["pageSize"] = "100"
        ApiClient.requestWithRetry(1, getLexiconList(ApiUrls.LEXICON_LIST_URL, params), object : ApiClient.ResultCallback<ResponseBody> {
            // Error codes are ignored here, so the database keeps its rows when the request itself
            // fails.
            override fun errCode(code: String?) {

            }

            override fun response(body: ResponseBody?) {
                // Each step yields null on an empty body, invalid JSON, a code other than "200", a
                // missing "info", or a list that fails to parse; that null reaches the also block
                // below.
                body?.string()?.takeIf { it?.isNotEmpty() ?: false }?.let {
                    try {
                        JSONObject(it)
                    } catch (e: Exception) {
                        null
                    }
                }?.takeIf { it.optString("code") == "200" }?.let { modelInfo ->
                    modelInfo.optString("data")?.takeIf { it?.isNotEmpty() ?: false }?.let {
                        try {
                            JSONObject(it)
                        } catch (e: Exception) {
                            null
                        }
                    }?.takeIf { it.has("info") }?.let { jsonData ->
                        jsonData.optString("info")?.takeIf { it?.isNotEmpty() ?: false }?.let { jsonArr ->
                            try {
                                JsonUtils.parseList(jsonArr, LexiconBean::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                    }
                }.also {
                    // A null or empty list, including any parse failure above, removes every
                    // stored row.
                    if (it.isNullOrEmpty()) {
                        //如果请求列表为空或请求失败 清空数据库
                        LexiconDao.deleteAll()
                    } else {
                        //如果数据库列表数据不再请求列表里要删除
                        LexiconDao.getAllDownloadedLexicons()?.takeIf { it.isNotEmpty() }?.also { entityList ->
                            entityList.forEach { entity ->
                                var findFlag = false
                                // Here it is the fetched bean list, searched linearly by tid for
                                // each stored row.
                                for (i in it) {
                                    if (i.tid == entity.tid) {
                                        findFlag = true
                                        break
                                    }
                                }
                                // Rows whose tid is absent from the server list are deleted by
                                // their database id.
                                if (!findFlag) {
                                    LexiconDao.deleteLexiconById(entity.id)
                                }
                            }
                        }
                        //最新地词库列表插入到数据库
                        it.forEach { bean ->
                            bean.tid?.takeIf { it.isNotEmpty() }?.also { tid ->
                                //如果数据库存储的词库不存在
                                if (LexiconDao.getLexiconByTid(tid) == null) {
                                    //获取所有存储的
                                    bean.bin_url?.takeIf { it.isNotEmpty() }?.also { url ->
                                        val index = url.lastIndexOf("/") + 1
                                        // The file name is the text after the last slash, so
                                        // "x/y/abc.dat" gives "abc.dat"; a URL ending in "/" gives
                                        // index equal to its length and is skipped.
                                        if (index < url.length) {
                                            val path = url.substring(index)
                                            fileList.forEach { file ->
                                                if (path == file.name) {
                                                    var entity = LexiconEntity(bean, file.absolutePath)
                                                    // Only an onoff of exactly "1" enables the lexicon;
                                                    // any other value, or null, stores 0.
                                                    entity.enabled = if (bean.onoff == "1") 1 else 0
                                                    LexiconDao.insert(entity)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        })
    }
}

object LexiconUtil {
    /** The folder that downloaded cell dictionaries are kept in. */
    @JvmStatic
    fun getLexiconBasePath(): String = LEXICON_BASE_PATH

    /** The keyboard starts: the enabled lexicons' words go to its engine. */
    @JvmStatic
    fun appendEnabledLexicons(engine: Engine) {
        // Rows whose stored path no longer points to a regular file are skipped, as are disabled
        // ones.
        LexiconDao.getAllDownloadedLexicons()?.filter { it.enabled == 1 && File(it.path).isFile }?.forEach {
            engine.appendCellDictNative(it.tid, it.path)
        }
    }
}
