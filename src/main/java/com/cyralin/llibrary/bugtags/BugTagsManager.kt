/*
 * Wraps a crash reporter behind a lazily created singleton, so that crash reports, caught
 * exceptions, user data, scene tags and log lines reach it only after the user has accepted the
 * privacy policy. init must run first: it configures the reporter and attaches a callback that
 * adds a startup log file to crash reports. Every send and put method calls agreePrivacyPolicy
 * before reporting. That check shares consent between processes through a process-level cache
 * flag, which the main process writes and subprocesses read.
 */
package com.cyralin.llibrary.bugtags

import android.app.Application
import android.webkit.WebView
import com.ralberen.keyboard.core.FileUtils
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.novellibrary.R
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import java.io.File

class BugTagsManager {


    companion object {
        const val THEME_ERROR_TAG = "theme_error_tag"
        private var instance: BugTagsManager? = null
        @JvmStatic
        fun getInstance(): BugTagsManager {
            if (instance == null) {
                synchronized(BugTagsManager::javaClass) {
                    if (instance == null) {
                        instance = BugTagsManager()
                    }
                }
            }
            return instance!!
        }

    }

    fun init(application: Application, testServer: Boolean) {
        try {
            val strategy = CrashReport.UserStrategy(application)
            // Builds the reported version, for example version "1.2" on channel "gp" gives
            // "sampleapp_1.2_gp".
            strategy.appVersion = "sampleapp_" + AppUtils.getVersionName() + "_" + AppUtils.getChannel(application)

            CrashReport.setIsDevelopmentDevice(application, testServer)
            strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
                override fun onCrashHandleStart(
                    crashType: Int,
                    errorType: String,
                    errorMessage: String,
                    errorStack: String
                ): MutableMap<String, String>? {
                    //若要增添额外数据，以Map形式返回即可
                    return null
                }

                // Attaches extra bytes to a report only for crash type 2; other types get null.
                override fun onCrashHandleStart2GetExtraDatas(
                    crashType: Int,
                    errorType: String,
                    errorMessage: String,
                    errorStack: String
                ): ByteArray? {
                    if (2 == crashType) {
                        // A null filesDir turns into the text "null" here, so the path stays
                        // non-null and the file simply does not exist.
                        val crashLogPath = application.filesDir?.toString() + File.separator + "core_init.log"
                        val dumpFile = File(crashLogPath)
                        try {
                            val content =
                                if (dumpFile.exists()) FileUtils.readFile(crashLogPath) else "test data"
                            return content?.toByteArray()
                        } catch (e: java.lang.Exception) {
                            //ignore
                        } finally {
                            // Deletes the log in finally, so it is removed after a read, after a
                            // read that throws, and after a successful return alike.
                            if (dumpFile.exists()) {
                                dumpFile.delete()
                            }
                        }
                    }
                    return null
                }
            })
            CrashReport.initCrashReport(
                application, ContextUtils.getResources().getString(R.string.bugly_app_id),
                testServer, strategy
            )
            BuglyLog.setCache(1)
        } catch (e: java.lang.Exception) {
            System.out.print(e.message)
        }

    }


    fun putLog(key: String, value: String) {
        if (agreePrivacyPolicy()) {
            CrashReport.putUserData(ContextUtils.getContext(), key, value)
        }
    }


    fun sendException(e: java.lang.Exception) {
        if (agreePrivacyPolicy()) {
            CrashReport.postCatchedException(e)
        }
    }

    fun sendThrowable(e: Throwable) {
        if (agreePrivacyPolicy()) {
            CrashReport.postCatchedException(e)
        }
    }

    fun sendWebThrowable(webView: WebView) {
        if (agreePrivacyPolicy()) {
            CrashReport.setJavascriptMonitor(webView, false)
        }
    }

    fun sendLogv(tag: String, log: String) {
        if (agreePrivacyPolicy()) {
            BuglyLog.v(tag, log)
        }
    }


    fun sendLogd(tag: String, log: String) {
        if (agreePrivacyPolicy()) {
            BuglyLog.d(tag, log)
        }
    }

    fun sendLogdi(tag: String, log: String) {
        if (agreePrivacyPolicy()) {
            BuglyLog.i(tag, log)
        }
    }

    fun sendLogdw(tag: String, log: String) {
        if (agreePrivacyPolicy()) {
            BuglyLog.w(tag, log)
        }
    }


    fun sendLogde(tag: String, log: String) {
        if (agreePrivacyPolicy()) {
            BuglyLog.e(tag, log)
        }
    }

    fun sendSceneTag(tag: Int) {
        if (agreePrivacyPolicy()) {
            CrashReport.setUserSceneTag(ContextUtils.getContext(), tag)
        }
    }

    /**
     * Tags the report with a fixed scene tag and stores the file name under the key
     * "tryAgainCopy:" followed by that name.
     */
    fun sendFile(dateFileName: String) {
        if (agreePrivacyPolicy()) {
            CrashReport.setUserSceneTag(ContextUtils.getContext(), 173188)
            CrashReport.putUserData(ContextUtils.getContext(), "tryAgainCopy:$dateFileName", dateFileName)
        }
    }



   /**
    * Decides consent differently in the main process and in subprocesses, and runs again on every
    * reporting call.
    */
   fun agreePrivacyPolicy():Boolean {
       val allowed: Boolean
       if (!AppUtils.isSubProcess(ContextUtils.getContext())) {
           // Consent holds only when the dialog flag has been stored as false; a missing flag
           // defaults to true, which means no consent.
           allowed =
               !CacheHelper.getProcessBoolean(ContextUtils.getContext(), "Business_p_p_dialog_key_v2", true)
           // Writes the result on every main-process check, so subprocesses see the latest
           // decision.
           CacheHelper.putProcessBoolean(
               ContextUtils.getContext(),
               "Main_agree_privacy_policy_v2",
               allowed
           )
       } else {
           // A subprocess reads only the shared flag, so it stays without consent until the main
           // process has run this check once.
           allowed = CacheHelper.getProcessBoolean(
               ContextUtils.getContext(),
               "Main_agree_privacy_policy_v2",
               false
           )
       }
       return allowed
   }
}
