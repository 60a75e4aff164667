/*
 * Routes a JSON request from a web page to a native screen. The outer object's "params" field
 * holds a nested JSON string, and that string's "activity" value picks a branch of the when. Most
 * branches either start a new activity or, when the caller is already a SettingMiYuAct, switch
 * that screen's tab and fragment in place. The "from" value, and for one branch a "urlto" value,
 * are stored on a local PageActiveInfoBean. A page name with no matching branch falls through the
 * when and nothing happens.
 */
package com.ralberen.keyboard.core

import com.ralberen.biz.usercenter.login.activity.BindPhoneMiYuAct
import android.app.Activity
import android.content.Intent
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.biz.bean.PageActiveInfoBean
import com.ralberen.keyboard.activity.InputRelatedMiYuAct
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct
import com.ralberen.keyboard.activity.usercenter.UserCenterSettingMiYuAct
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state. The single entry point sits in the companion object, so Kotlin callers need no
 * instance.
 */
class H5JumpUtil  {
    companion object {
        /**
         * The annotation lets Java callers see the JSONException that escapes when the nested
         * params string cannot be parsed.
         */
        @Throws(JSONException::class)
        fun openNativeActivity(mActivity: Activity, jsonObject: JSONObject) {
            val paramsJson = jsonObject.optString("params")
            // If "params" is absent, optString yields an empty string and JSONObject("") throws
            // JSONException. A request without params therefore stops here, before any navigation.
            val paramsObj = JSONObject(paramsJson)
            val activity = paramsObj.optString("activity")
            val from = paramsObj.optString("from")
            val callback = jsonObject.optString("callback")
            val bean = PageActiveInfoBean()
            bean.urlfrom = from

            // optString never returns null, so this block always runs. A missing "activity" key
            // gives an empty string, which matches no branch.
            activity?.let {  page ->
                when(page) {
                    "led" -> {
                        // Inside SettingMiYuAct the existing screen is reused by switching to tab
                        // 3 and fragment (3,0), so no second copy is stacked. Any other host
                        // starts the settings activity with the numeric arguments below.
                        if (mActivity is SettingMiYuAct) {
                            mActivity.openTab(3)
                            mActivity.showFragment(3,0)
                        } else {
                            SettingMiYuAct.startDirectSettingActivity(
                                mActivity,
                                8,
                                1,
                                -1,
                                ""
                            )
                        }
                    }
                    "skin" -> {
                        // In place this does exactly what "led" does. From any other host it opens
                        // InputRelatedMiYuAct at extra index 0 instead of the settings screen.
                        if (mActivity is SettingMiYuAct) {
                            mActivity.openTab(3)
                            mActivity.showFragment(3,0)
                        } else {
                            val intent = Intent(mActivity, InputRelatedMiYuAct::class.java).apply {
                                putExtra("intent_extra_index", 0)
                            }
                            mActivity.startActivity(intent)
                        }
                    }
                    "customSkin" -> {
                        // No in-place check here. It always starts a new InputRelatedMiYuAct with
                        // index 0 and a theme select index of 3.
                        val intent = Intent(mActivity, InputRelatedMiYuAct::class.java).apply {
                            putExtra("intent_extra_index", 0)
                            putExtra("ime_theme_select_index", 3)
                        }
                        mActivity.startActivity(intent)
                    }
                    "emoji" -> {
                        val intent = Intent(mActivity, InputRelatedMiYuAct::class.java).apply {
                            putExtra("intent_extra_index", 1)
                        }
                        mActivity.startActivity(intent)
                    }
                    "fontstore" -> {
                        // The tracking event fires before navigation, so it is recorded whichever
                        // host path runs.
                        EventTracker.getInstance().track("50000309", "entry", "click")
                        if (mActivity is SettingMiYuAct) {
                            mActivity.openTab(3)
                            mActivity.showFragment(3,1)
                        } else {
                            SettingMiYuAct.startDirectSettingActivity(
                                mActivity,
                                8,
                                2,
                                -1,
                                ""
                            )
                        }
                    }
                    "lexiconTab" -> {
                        if (mActivity is SettingMiYuAct) {
                            mActivity.openTab(3)
                            mActivity.showFragment(3,3)
                        } else {
                            SettingMiYuAct.startDirectSettingActivity(
                                mActivity,
                                8,
                                3,
                                -1,
                                ""
                            )
                        }
                    }
                    "selfControlExpression" -> {
                    }
                    "gameLedge" ->  {
                        if (mActivity is SettingMiYuAct) {
                            // This branch calls selectTab(2) rather than openTab. The fallback
                            // uses the four-argument launch form, unlike the five-argument calls
                            // above.
                            mActivity.selectTab(2)
                        } else {
                            SettingMiYuAct.startDirectSettingActivity(
                                mActivity,
                                9,
                                -1,
                                ""
                            )
                        }
                    }
                    "marketTab" -> {
                        // Opens tab 3 without choosing a fragment inside it.
                        if (mActivity is SettingMiYuAct) {
                            mActivity.openTab(3)
                        } else {
                            SettingMiYuAct.startDirectSettingActivity(
                                mActivity,
                                8,
                                -1,
                                ""
                            )
                        }
                    }
                    "userSetting" ->  {
                        // Starts a new screen even when the host is already a settings activity.
                        UserCenterSettingMiYuAct.startActivity(mActivity)
                    }
                    "userCenter" ->  {
                        // Uses the single-argument launch form and never reuses an existing
                        // SettingMiYuAct host.
                        SettingMiYuAct.startDirectSettingActivity(
                            mActivity
                        )
                    }
                    "login" -> {
                        // Does nothing if the user is already logged in, so repeated requests
                        // don't stack login screens.
                        if (!LoginHelper.isLogin(mActivity)) {
                            LoginHelper.startLogin(mActivity, "webview", 0);
                        }
                    }
                    "skinCreator" -> {
                        // startActivities pushes both screens, with ThemeCustomizeMiYuAct on top.
                        // Pressing back lands on InputRelatedMiYuAct, already opened at theme
                        // select index 5.
                        mActivity.startActivities(arrayOf(
                            Intent(mActivity, InputRelatedMiYuAct::class.java).apply {
                                putExtra("intent_extra_index",0)
                                putExtra("ime_theme_select_index", 5)
                            },
                            Intent(mActivity, ThemeCustomizeMiYuAct::class.java),
                        ))
                    }
                    "bindPhone" -> {
                        // 绑定手机号
                        BindPhoneMiYuAct.start(mActivity, jsonObject.optString("callback"))
                    }
                    "tixianPage" -> {
                        // Only sets urlto on the local bean. This branch starts no activity.
                        bean.urlto = "withdraw"
                    }
                }
            }
        }
    }
}
