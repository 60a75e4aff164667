/*
 * Binds a user-center list item that shows two collection tabs, each backed by a fragment inside a
 * pager. refreshData reloads the data, builds both fragments, installs a new pager adapter,
 * restores the last page and wires up tab clicks and page swipes. Both clicks and swipes go
 * through changeTab, which restyles the two tabs and records the choice in lastTabPosition.
 * updateView and onPageShow only reload the data and push it into whichever fragments already
 * exist.
 */
package com.ralberen.keyboard.usercenter.item

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.CollectionCallback
import com.ralberen.keyboard.core.MineItemBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.adapter.MineCollectionAdapter
import com.ralberen.keyboard.fragment.MineMyCollectionMiYuFragment
import com.ralberen.keyboard.usercenter.MineBaseViewHolder
import com.ralberen.keyboard.view.WrapViewPager
import com.cyralin.llibrary.utils.ContextUtils

class MineCollectionViewHolder(val mActivity: Activity, itemView: View) : MineBaseViewHolder(itemView),
        View.OnClickListener, CollectionCallback {
    /**
     * 合集
     */
    private var memeData: ArrayList<MineCollectionAdapter.ThemeBeanWrapper>? = null
    /**
     * 第三方合集
     */
    private var thirdData: ArrayList<MineCollectionAdapter.ThemeBeanWrapper>? = null
    /**
     * Length comes from mTabNameTotalArray, so two slots. Both stay null until refreshData fills
     * them, and initData skips null slots.
     */
    private val fragments = arrayOfNulls<MineMyCollectionMiYuFragment>(mTabNameTotalArray.size)
    /**
     * Remembered across rebinds so refreshData can reopen the same page and changeTab can ignore
     * repeat selections.
     */
    private var lastTabPosition = 0
    private var pagerAdapter: CollectionPagerAdapter? = null

    /**
     * initData runs first so memeData and thirdData are filled before they are handed to the new
     * fragments.
     */
    override fun refreshData(bean: MineItemBean) {
        initData()
        // Slot 0 gets the theme collections with pickMode 2, and slot 1 gets the third-party
        // collections with pickMode 1.
        fragments[0] = MineMyCollectionMiYuFragment().apply {
            hostActivity = mActivity
            dataSource = this@MineCollectionViewHolder
            pickMode = 2
            setCollections(memeData)
        }
        fragments[1] = MineMyCollectionMiYuFragment().apply {
            setCollections(thirdData)
            hostActivity = mActivity
            dataSource = this@MineCollectionViewHolder
            pickMode = 1
        }
        // mActivity must be a FragmentActivity, or this cast throws.
        pagerAdapter = CollectionPagerAdapter((mActivity as FragmentActivity).supportFragmentManager)
        pagerAdapter?.setFragments(fragments)

        itemView.findViewById<WrapViewPager>(R.id.theme_selection_pager)!!.setSupportDragToSwipe(false)
        itemView.findViewById<WrapViewPager>(R.id.theme_selection_pager)?.adapter = pagerAdapter
        // Restores the previous page, for example 1 after the user had picked the second tab. The
        // tab styling is not reapplied here.
        itemView.findViewById<WrapViewPager>(R.id.theme_selection_pager)?.currentItem = lastTabPosition
        itemView.findViewById<WrapViewPager>(R.id.theme_selection_pager)!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // false means the pager is already on this page, so changeTab must not set
                // currentItem again.
                changeTab(position, false)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
        itemView.findViewById<FrameLayout>(R.id.tab_my_collection)!!.setOnClickListener(this)
        itemView.findViewById<FrameLayout>(R.id.tab_add_collection)!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tab_my_collection -> changeTab(0, true)
            R.id.tab_add_collection -> changeTab(1, true)
        }
    }

    /**
     * Returns early when the position is unchanged, so tapping the selected tab does nothing. If
     * no context is available, it also returns early and lastTabPosition keeps its old value. Only
     * positions 0 and 1 restyle the tabs.
     */
    private fun changeTab(position: Int, clickTab: Boolean) {
        if (lastTabPosition == position) {
            return
        }
        val ctx = ContextUtils.getContext() ?: return
        if (position == 0) {
            itemView.findViewById<FrameLayout>(R.id.tab_my_collection)!!.setBackgroundResource(R.drawable.bg_tab_my_collection_selected)
            itemView.findViewById<TextView>(R.id.tv_my_collect)!!.setTextColor(ContextCompat.getColor(ctx, R.color.color_333333))
            itemView.findViewById<TextView>(R.id.tv_my_collect)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_my_collection_dir, 0, 0, 0)

            itemView.findViewById<FrameLayout>(R.id.tab_add_collection)!!.setBackgroundResource(R.drawable.bg_tab_add_collection_normal)
            itemView.findViewById<TextView>(R.id.tv_add_collect)!!.setTextColor(ContextCompat.getColor(ctx, R.color.color_8B786A))
            itemView.findViewById<TextView>(R.id.tv_add_collect)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else if (position == 1) {
            itemView.findViewById<FrameLayout>(R.id.tab_my_collection)!!.setBackgroundResource(R.drawable.bg_tab_my_collection_normal)
            itemView.findViewById<TextView>(R.id.tv_my_collect)!!.setTextColor(ContextCompat.getColor(ctx, R.color.color_8B786A))
            itemView.findViewById<TextView>(R.id.tv_my_collect)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

            itemView.findViewById<FrameLayout>(R.id.tab_add_collection)!!.setBackgroundResource(R.drawable.bg_tab_add_collection_selected)
            itemView.findViewById<TextView>(R.id.tv_add_collect)!!.setTextColor(ContextCompat.getColor(ctx, R.color.color_333333))
            itemView.findViewById<TextView>(R.id.tv_add_collect)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_add_collection_dir, 0, 0, 0)
        }
        // Only a tab click moves the pager, because a swipe has already moved it.
        if (clickTab) {
            itemView.findViewById<WrapViewPager>(R.id.theme_selection_pager)?.let {
                it.currentItem = position
            }
        }
        // Set last, so the early-return check compares against the most recent selection that was
        // applied.
        lastTabPosition = position
    }

    override fun updateView() {
        initData()
    }

    override fun onPageShow() {
        EventTracker.getInstance().track("80000097", "page", "click")
        initData()
    }

    /**
     * Builds fresh lists on each call instead of changing the old ones. Each theme bean is
     * wrapped, and third-party beans also get ITEM_MY_COLLECTION_TYPE. The !! calls throw if
     * storage returns null.
     */
    private fun initData() {
        val themes = ImageStorageManager.getInstance().themeBeans
        memeData = ArrayList()
        for (themeBean in themes!!) {
            memeData!!.add(MineCollectionAdapter.ThemeBeanWrapper(themeBean))
        }
        val thirdPartyThemes = ImageStorageManager.getInstance().thirdBeans
        thirdData = ArrayList()
        for (thirdBean in thirdPartyThemes!!) {
            thirdData!!.add(MineCollectionAdapter.ThemeBeanWrapper(thirdBean, MineCollectionAdapter.ITEM_MY_COLLECTION_TYPE))
        }
        // Safe calls make this a no-op before refreshData has created the fragments.
        fragments[0]?.setCollections(memeData)
        fragments[1]?.setCollections(thirdData)
    }

    companion object {
        /**
         * Gives both the page titles and the number of fragment slots.
         */
        val mTabNameTotalArray = arrayOf("我的合集", "添加合集")
    }

    /**
     * setFragments must be called before the pager asks for the count, because getCount
     * dereferences the array with !!.
     */
    class CollectionPagerAdapter(fm: FragmentManager?) :
            FragmentStatePagerAdapter(fm) {

        private var fragments: Array<MineMyCollectionMiYuFragment?>? = null

        override fun getCount(): Int {
            return fragments!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTabNameTotalArray[position]
        }

        override fun getItem(position: Int): Fragment {
            // Throws if the slot at this position was never filled.
            return fragments!![position]!!
        }

        /**
         * Keeps a reference to the caller's array, not a copy, so later writes to that array are
         * seen here.
         */
        fun setFragments(mFragments: Array<MineMyCollectionMiYuFragment?>) {
            fragments = mFragments
        }
    }
}
