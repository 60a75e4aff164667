/*
 * Shows the "我的收藏" screen by hosting a FriendCircleMiYuFragment inside fl_container under a white
 * header with a black back icon. initView styles the action bar, adds the fragment once and tracks
 * event "80000311" with "show". onDestroy tracks the same event with "close" before the base class
 * tears down, so each opened page reports one show and one close.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.fragment.FriendCircleMiYuFragment
import com.cyralin.llibrary.utils.AppUtil

class FriendCircleCollectMiYuAct : BaseActivity() {

    override fun isDarkModel(): Boolean = true

    override fun isTranslucentStatusBar(): Boolean = true

    companion object {
        fun start(context: Activity) {
            val intent = Intent(context, FriendCircleCollectMiYuAct::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_circle_collect)
        initView()
        initData()
    }

    private fun initView() {
        // Tracked before the header is built. Its "page" and "show" values pair with the "close"
        // event tracked in onDestroy.
        EventTracker.getInstance().track(
            "80000311",
            "page",
            "",
            "",
            "",
            "show"
        )
        initActionbar(false, "我的收藏")
        findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.white)
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.white)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        // Only pads view_top when that view exists in the layout.
        findViewById<View>(R.id.view_top)?.let {
            ScreenUtils2.setStatusBarPadding(
                AppUtil.getContext(),
                it
            )
        }
        // After a configuration change the fragment manager restores the earlier fragment into
        // fl_container. Adding only when that container is empty prevents two stacked copies.
        if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fl_container,
                    FriendCircleMiYuFragment.newInstance(true, "", false)
                )
                .commit()
        }
    }

    override fun onDestroy() {
        // Tracked before super.onDestroy, while the activity is still intact, with the same id and
        // "page" value as the show event.
        EventTracker.getInstance().track(
            "80000311",
            "page",
            "",
            "",
            "",
            "close"
        )
        super.onDestroy()
    }

    private fun initData() {

    }
}
