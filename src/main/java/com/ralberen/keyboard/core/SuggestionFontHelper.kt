/*
 * Decides when to offer a suggested font in the candidate bar and fetches that offer from a
 * server. When the offer is shown, it starts a font download and listens for a reward result.
 * getSuggestionFont fills fontBean and suggestText asynchronously, and showFontSuggestion checks
 * that data against the per-font show count, the minimum interval and the font id already enabled.
 * showSuggestionPop registers this object with EventBroadcaster and starts the download. The font
 * is saved only once both onSuccess and update() have reported success, in whichever order they
 * arrive. Saving records, installs, caches and reports the font; all state lives in this
 * singleton's fields and is shared by the callbacks.
 */
package com.ralberen.keyboard.core

import com.ralberen.biz.utils.ParamsHelper
import com.ralberen.keyboard.CandidateViewTopContainer
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.bean.font.FontBean
import com.ralberen.keyboard.dbentity.FontEntity
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.FileNameUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheUtils
import com.cyralin.llibrary.utils.text.StringUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import java.util.Observable
import java.util.Observer

/**
 * Acts as an Observer so that update() can receive EventMessage broadcasts; it is registered while
 * an offer is pending.
 */
object SuggestionFontHelper : Observer {

    //上次请求时间

    private var lastRequestTime: Long = 0

    /**
     * Holds the latest server config, and stays null until a response parses. Each later response
     * replaces it, even with a null result from JsonUtils.
     */
    private var fontBean: FontBean? = null
    //显示次数

    private var showCount = 0

    //上次显示时间

    private var lastShowTime: Long = 0

    //看视频成功

    private var watchVideoSuccess = false

    //是否下载成功

    private var downloadFontSuccess = false

    /**
     * Holds the offer text from the server; when it is empty, showFontSuggestion shows nothing.
     */
    private var suggestText: String = ""

    /**
     * Is cleared when a download starts and set on the main handler after success, so update() can
     * save only once it is non-empty.
     */
    private var fontPath: String = ""
    //当前显示的字体id

    private var currentShowFontId: String = ""

    //请求看视频逻辑标志位

    private var rewardRequested = false

    /**
     * 建议字体
     */
    fun showFontSuggestion(container: CandidateViewTopContainer?): Boolean {
        // Copies the field into a local so that the checks and the reads below see a single bean,
        // even if a response callback replaces fontBean meanwhile.
        val bean = fontBean
        // A missing or invalid config, empty text or an already received reward result returns
        // here, before the id reset below. The refetch runs only when the last request is more
        // than 43,200,000 ms old, so a first call with lastRequestTime 0 always fetches. The fetch
        // is asynchronous, so this call still returns false.
        if (bean == null || !bean.checkValidate() || !ViewUtils.isNotEmpty(suggestText) || rewardRequested) {
            //没有可用的字体配置时，超过12小时重新拉取
            if (System.currentTimeMillis() - lastRequestTime > 12 * 60 * 60 * 1000) {
                getSuggestionFont()
            }
            return false
        }
        // A new font id restarts showCount, so limit counts shows per font.
        if (bean.id != currentShowFontId) {
            currentShowFontId = bean.id
            showCount = 0
            rewardRequested =
                false//新的字体，重置看视频标志位
        }
        //已启用的字体id
        val id =
            CacheUtils.getProcessString(AppUtil.getContext(), "Business_font_id_enabled", "")
        //已经使用过了就不再弹出了
        if (id == bean.id) {
            return false
        }
        // With limit 3, the fourth call for the same font returns here.
        if (showCount >= bean.limit) {
            return false
        }
        //上次显示时间 + 弹窗最小间隔 > 当前时间
        if (lastShowTime + bean.interval * 60 * 1000 > System.currentTimeMillis()) {
            return false
        }
        // Both flags are reset so that a save needs both the download and the reward of this
        // round.
        watchVideoSuccess = false
        downloadFontSuccess = false
        showSuggestionPop(container)

        // The count and the time advance even when container is null and no popup is posted.
        showCount += 1
        lastShowTime = System.currentTimeMillis()
        return true
    }

    private fun showSuggestionPop(container: CandidateViewTopContainer?) {
        // The popup is built later on the container's thread, and fontBean!! is read at that
        // moment.
        container?.post {
            val goldTipPopup = GoldTipPopup()
            goldTipPopup.setType(8)
            goldTipPopup.setScene("go_suggestion_font_pop")
            goldTipPopup.setText(this.suggestText)
            goldTipPopup.setImage(fontBean!!.image)
        }
        // Removing before adding keeps a single registration when offers repeat.
        EventBroadcaster.getInstance().deleteObserver(this)
        EventBroadcaster.getInstance().addObserver(this)
        // The download runs alongside the popup instead of waiting for the user.
        startDownloadFont()
    }

    /**
     * Posts a popup of another type and always returns false, whether or not the popup was posted.
     */
    fun showUserExperience(container: CandidateViewTopContainer?): Boolean {
        container?.post {
            val goldTipPopup = GoldTipPopup()
            goldTipPopup.setType(9)
            goldTipPopup.setScene("user_experience")
            goldTipPopup.setText(
                UserManager.getUserExperienceText() ?: "点我，逗图聊天更有趣~"
            )
            goldTipPopup.setButtonText("立即开启")
        }
        return false
    }


    private fun startDownloadFont() {
        fontBean?.let { bean ->
            fontPath = ""
            val fromName = FileNameUtils.fromUrl(bean.down_url)
            // For id "12" and URL name "abc", the name is "12_abc.ttf".
            val fileName = bean.id + "_" + fromName + ".ttf"
            FontDownloadUtil.download(
                bean.down_url, fileName,
                object : DownloadManager.DownloadCallback {
                    override fun onStart() {
                    }

                    override fun onProgress(progress: Float, totalLength: Long) {
                        // Progress is shown only after the reward succeeded; the value is scaled
                        // by 100 before formatting.
                        if (watchVideoSuccess) {
                            showProgressHint(
                                "字体下载中：" + StringUtils.formatProgress(progress * 100),
                                false
                            )
                        }

                    }

                    // The download and the reward video can finish in either order. Whichever
                    // finishes second does the save: here if the video already succeeded,
                    // otherwise in update() once fontPath is set.
                    override fun onSuccess(path: String?) {
                        // An empty path leaves downloadFontSuccess false, so no save happens this
                        // round.
                        if (ViewUtils.isEmpty(path)) {
                            return
                        }

                        downloadFontSuccess = true
                        // fontPath is written on the main handler. If update() runs before this
                        // block, it sees an empty path and skips, and this block then does the
                        // save.
                        AppUtil.getHandler().post {
                            fontPath = path!!
                            if (downloadFontSuccess && watchVideoSuccess) {
                                saveFontFile(path)
                            }
                        }
                        showProgressHint("字体下载完成", true)
                    }

                    // Deletes whatever file the failure path names; the flags stay false, so no
                    // save follows.
                    override fun onFailed(path: String?) {
                        if (ViewUtils.isNotEmpty(path) && File(path!!).exists()) {
                            File(path).delete()
                        }
                    }
                })
        }
    }

    /**
     * Does nothing if the service instance or its top container is null.
     */
    private fun showProgressHint(text: String, autoHide: Boolean) {
        val view = MiYuIMEService.getInstance()?.getTopContainer()
        view?.let { container ->
            container.post {
                container.getGoldTaskView()?.updateHint(text, autoHide)
            }
        }
    }

    private fun saveFontFile(path: String) {
        if (ViewUtils.isEmpty(path)) {
            return
        }
        fontBean?.let { bean ->
            val entity = FontEntity(bean.md5, path, bean)
            FontDao.insert(entity)
            val src = File(path)
            if (src.exists()) {
                FontUtils.installFont(src)
                // Installation and the event happen only when the file exists, but the cache
                // writes below run in either case.
                EventBroadcaster.getInstance().postEvent(100)
            }

            // Storing entity.fontId makes showFontSuggestion stop offering a font whose bean.id
            // matches it.
            CacheUtils.putProcessString(
                AppUtil.getContext(), "Business_font_id_enabled", entity.fontId
            )
            CacheUtils.putProcessString(
                AppUtil.getContext(), "Business_font_path", path
            )
            // The upload runs on a background executor, so the calling thread is never blocked on
            // the network.
            BackgroundExecutor.getInstance().execute(Runnable {
                uploadToServer(bean.id)
            })
        }
    }

    private fun uploadToServer(fontId: String) {
        // Uses 2000 timeouts; the response is ignored, and any exception is printed and swallowed.
        try {
            val api = ApiClient.getServiceWithTimeout(
                ApiService::class.java, 2000, 2000, true
            )
            val params = ParamsHelper.getBaseParams(AppUtil.getAppContext())
            params["font_id"] = fontId
            api.uploadFontId(ApiUrls.UPLOAD_FONT_ID, params)
                .execute()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        // Only an EventMessage of type 22 with Boolean data is handled; other data returns without
        // unregistering.
        if (arg is EventMessage) {
            //看视频的结果
            if (arg.type == 22) {
                if (arg.data !is Boolean) {
                    return
                }
                // Set for both outcomes, which makes later showFontSuggestion calls return early.
                rewardRequested = true
                if (arg.data as Boolean) {
                    watchVideoSuccess = true
                    // Saves here only if the download finished and the main handler has already
                    // set fontPath; otherwise the block posted in onSuccess does the save.
                    if (downloadFontSuccess && watchVideoSuccess && ViewUtils.isNotEmpty(
                            fontPath
                        )
                    ) {
                        saveFontFile(fontPath)
                    }
                } else {
                    ToastUtils.show("奖励领取失败")
                }
                // Unregisters after any Boolean result, so later events are ignored until the next
                // popup registers again.
                EventBroadcaster.getInstance().deleteObserver(this)
            }
        }
    }

    private fun getSuggestionFont() {
        // When the user is not logged in, nothing happens and lastRequestTime is unchanged, so
        // each call without a config tries again.
        if (LoginHelper.isLogin(AppUtil.getAppContext())) {
            try {
                // Stamped before the request, so a failed or rejected response still waits twelve
                // hours.
                lastRequestTime = System.currentTimeMillis()
                // Copying into a new HashMap keeps the "lt" entry out of the map returned by
                // getBaseParams.
                val params = HashMap(ParamsHelper.getBaseParams(AppUtil.getAppContext()))
                val token = LoginHelper.getToken(AppUtil.getAppContext())
                params["lt"] = token
                val call = ApiClient.createServiceWithFlag(
                    ApiService::class.java, true
                ).requestSuggestionFont(ApiUrls.SUGGESTION_FONT, params)
                ApiClient.subscribeOnIo(call, object : ApiClient.ResultCallback<ResponseBody> {
                    override fun errCode(errCode: String?) {}
                    override fun response(response: ResponseBody?) {
                        try {
                            // A null body ends here; an exception while reading the body is caught
                            // by the outer handler.
                            val jsonString = response?.string() ?: return
                            var jsonObject: JSONObject? = null
                            try {
                                jsonObject = JSONObject(jsonString)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                            // An unparsable body becomes an empty object, whose default code "-1"
                            // fails the check below.
                            if (jsonObject == null) {
                                jsonObject = JSONObject()
                            }
                            val successCode = "0"
                            // Only a code string equal to "0" counts as success.
                            val isSuccess = jsonObject.optString("code", "-1") == successCode
                            if (!isSuccess) {
                                return
                            }
                            val data = jsonObject.optJSONObject("data") ?: return
                            // Any missing or non-positive field aborts the update. suggestText is
                            // assigned before limit and font are checked, so it can change while
                            // the old fontBean stays.
                            val interval = data.optInt("interval").takeIf { it > 0 } ?: return
                            val suggestText = data.optString("text")?.takeIf { ViewUtils.isNotEmpty(it) }
                            if (suggestText != null) {
                                this@SuggestionFontHelper.suggestText = suggestText
                            } else {
                                return
                            }
                            val maxCount = data.optInt("limit").takeIf { it > 0 } ?: return
                            val fontJson = data.optString("font")?.takeIf { ViewUtils.isNotEmpty(it) } ?: return
                            // A null parse result is still assigned below and clears the previous
                            // config.
                            val fontBean = JsonUtils.fromJson(fontJson, FontBean::class.java)
                            fontBean?.let {
                                it.interval = interval
                                it.limit = maxCount
                            }
                            this@SuggestionFontHelper.fontBean = fontBean
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }


}
