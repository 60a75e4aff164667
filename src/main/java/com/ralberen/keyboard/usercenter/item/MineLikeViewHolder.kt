/*
 * Binds the row built on the list from ImageStorageManager's emojiList: update shows the subtitle
 * only when that list is empty and rebinds both click listeners, which open a settings tab or
 * MineLikeMiYuAct. update runs on every refreshData and every onPageShow, so the row follows
 * changes to the list while it is on screen. The tab helpers require the host activity to be
 * SettingMiYuAct.
 */
package com.ralberen.keyboard.usercenter.item

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.MineItemBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.MineLikeMiYuAct
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.usercenter.MineBaseViewHolder

class MineLikeViewHolder(val activity: Activity, itemView: View) : MineBaseViewHolder(itemView) {




    override fun refreshData(itemData: MineItemBean) {

        //更新页面ui展示
        update()

    }

    fun update(){
        // A null list returns early, leaving the previous visibility and listeners in place.
        val bqList = ImageStorageManager.getInstance().emojiList ?: return
        val titleSub = itemView.findViewById<TextView>(R.id.like_title_sub)!!
        val visibility = if (bqList.isEmpty()) View.VISIBLE else View.GONE
        titleSub.visibility = visibility

        itemView.findViewById<ConstraintLayout>(R.id.ll_bq)?.setOnClickListener {
            // The list captured at bind time decides the branch; the next update replaces this
            // listener with one holding a fresh list.
            if (bqList.isEmpty()) {
                openSettingTab3()
                EventTracker.getInstance().track("80000079","","","1")
            } else {
                MineLikeMiYuAct.start(activity)
                EventTracker.getInstance().track("80000079","","","2")
            }
        }

        itemView.findViewById<LinearLayout>(R.id.ll_kc)?.setOnClickListener {
            openSettingTab6()

        }
    }

    override fun onPageShow() {
        //页面展示的时候更新数据
        update()
    }



    private fun openSettingTab3() {
        (activity as SettingMiYuAct).selectTab(3)
        activity.showFragment(3, 0)
    }

    private fun openSettingTab6() {
        (activity as SettingMiYuAct).selectTab(6)
        activity.showFragment(6, 1)
    }

}
