/*
 * Hosts one ThemeCategoryDetailMiYuFrag for the category id passed as the "categoryId" extra,
 * under a fixed title. When the activity is recreated, it reuses the fragment already in the
 * container instead of adding a second one. On first creation it builds a new fragment and adds
 * it. Callers open it through startThemeHotActivity.
 */
package com.ralberen.keyboard.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.fragment.ThemeCategoryDetailMiYuFrag

/**
 * 热门皮肤详情Activity
 */
class ThemeHotMiYuAct : BaseActivity() {

    private var hotFragment: ThemeCategoryDetailMiYuFrag? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_hot)
        val categoryId = intent.getStringExtra("categoryId")
        initView(categoryId)
    }

    private fun initView(categoryId: String?) {
        initActionbar("热门皮肤", false, true, 0, "")
        updateBackText("")
        // After recreation the FragmentManager has already restored the fragment into this
        // container, so looking it up by id finds it.
        val restored = supportFragmentManager.findFragmentById(R.id.theme_hot_activity_container) as? ThemeCategoryDetailMiYuFrag
        hotFragment = restored ?: ThemeCategoryDetailMiYuFrag.newInstance(categoryId)
        hotFragment?.listView?.setPullRefreshEnabled(true)
        // A restored fragment is already attached, and adding it again would stack two fragments
        // in the container.
        if (restored != null) return
        supportFragmentManager.beginTransaction()
                .run {
                    add(R.id.theme_hot_activity_container, hotFragment!!)
                    commit()
                }
    }

    companion object {
        /**
         * If activity is null, the intent is still built but nothing is started.
         */
        fun startThemeHotActivity(activity: FragmentActivity?, categoryId: String) {
            Intent(activity, ThemeHotMiYuAct::class.java).apply {
                putExtra("categoryId", categoryId)
                activity?.startActivity(this)
            }
        }
    }

}
