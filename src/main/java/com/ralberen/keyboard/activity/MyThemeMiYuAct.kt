/*
 * Lists the user's own keyboard skins and allows deleting them. Themes saved on the sdcard come
 * first, followed by downloaded themes. The signature of the applied theme is read from
 * SettingsStore in initData. After that it is replaced whenever an EventMessage of type 5 arrives
 * from EventBroadcaster. The activity registers as an observer in initView and unregisters in
 * onDestroy.
 */
package com.ralberen.keyboard.activity

import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.ThemeRepository
import com.ralberen.keyboard.R
import com.ralberen.keyboard.dbentity.CustomThemeEntity
import com.ralberen.keyboard.util.SettingsStore
import com.cyralin.llibrary.utils.text.StringUtils

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

class MyThemeMiYuAct : ThemeCommonMiYuAct(), Observer {
    /**
     * 一个当前应用主题的标识
     */
    var mSignature = ""

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_mytheme
    }

    override fun initView() {
        super.initView()
        initActionbar("我的皮肤", false, true, 0, "")
        updateBackText("")
        EventBroadcaster.getInstance().addObserver(this)
    }

    override fun initData() {
        super.initData()
        mSignature = SettingsStore.getKeyboardThemeSignature()
    }

    /**
     * 获取一个当前应用主题的标识
     */
    fun getCurrentSignature(): String {
        return mSignature
    }

    /**
     * 获取主题数据
     */
    override fun loadThemeData(): MutableList<CustomThemeEntity>? {
        val total = ArrayList<CustomThemeEntity>()
        //从sdcard中加载自定义的主题
        val themesFromSdcard = CustomThemeEntity.loadFromSdcard()
        // count holds how many sdcard themes were added, and stays 0 when the check reports them
        // empty. Downloaded themes are inserted at that index. For example, 2 sdcard and 3
        // downloaded themes give sdcard items at 0–1 and downloaded items at 2–4.
        val count: Int = if (!StringUtils.isEmpty(themesFromSdcard)) {
            total.addAll(themesFromSdcard!!)
            themesFromSdcard.size
        } else {
            0
        }
        val myThemes = ThemeRepository.getDownloadedThemes()
        if (!StringUtils.isEmpty(myThemes)) {
            total.addAll(count, myThemes!!)
        }
        return total
    }

    override fun update(o: Observable?, arg: Any?) {
        if (arg == null) {
            return
        }
        try {
            // A non-EventMessage argument, or data that is not a String, throws here. The catch
            // below prints it and leaves mSignature unchanged.
            val msg = arg as EventMessage
            if (msg.type == 5) {
                mSignature = msg.data as String
                // The list is not reloaded; the existing rows are only redrawn after the signature
                // changes.
                getThemeAdapter()?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the broadcaster from holding and notifying this destroyed activity.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    /**
     * 支持对主题的删除
     */
    override fun supportDelete(): Boolean = true
}
