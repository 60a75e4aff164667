/*
 * Binds the banner row of the user-center list: each refreshData call attaches a click listener to
 * the banner image that records a tracking event and then opens ApiUrls.MINE_BANNER_URL in
 * WebBaseMiYuAct, while page-show needs no work.
 */
package com.ralberen.keyboard.usercenter.item

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.MineItemBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.usercenter.MineBaseViewHolder

class MineBannerViewHolder(val activity: Activity,itemView: View) : MineBaseViewHolder(itemView) {


    override fun refreshData(itemData: MineItemBean) {

        // The safe call skips binding when the layout has no iv_banner.
        itemView.findViewById<ImageView>(R.id.iv_banner)?.setOnClickListener { view ->
            EventTracker.getInstance().track("80000309", "page", "", "", "", "click")
            WebBaseMiYuAct.startActivity(activity, ApiUrls.MINE_BANNER_URL, false)
        }

    }

    override fun onPageShow() {

    }

}
