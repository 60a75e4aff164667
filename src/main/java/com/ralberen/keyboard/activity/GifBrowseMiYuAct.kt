/*
 * Shows a swipeable pager of emoji images passed in through an Intent, and lets the user like,
 * share or add the image currently on screen. gotoGifBrowse packs the list, start index, source
 * type and category id into a nested bundle, and initView unpacks it. A page-change listener keeps
 * currentEmojiBean and the like button in step with the visible page, and onClick always acts on
 * that bean. The activity observes EventBroadcaster from onCreate to onDestroy: it posts event 40
 * when the user nears the end of the list and replaces the adapter data on event 41. Tracking is
 * sent only when type is "1", "2" or "3".
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.ImageStorageManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.GifBrowseViewPagerAdapter
import com.ralberen.keyboard.dialog.ImageCollectionDialog
import com.ralberen.keyboard.dialog.ShareImageDialog
import com.ralberen.keyboard.emoji.bean.EmojiBean
import com.ralberen.keyboard.pagetransformer.ViewPageTransformer
import com.opensource.svgaplayer.SVGAImageView
import com.cyralin.llibrary.permission.PermissionCallback
import com.cyralin.llibrary.permission.PermissionHelper
import com.cyralin.llibrary.permission.PermissionRequester
import com.cyralin.llibrary.permission.Permissions
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils
import java.io.Serializable
import java.util.Observable
import java.util.Observer

/**
 * 图片查看页面
 */
class GifBrowseMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    companion object {
        const val INTENT_BUNDLE = "intent_bundle"
        const val INTENT_DATA = "intent_data"
        const val INTENT_CURRENT = "intent_current"
        const val CATEGORY_TYPE = "category_type"
        const val CATEGORY_ID = "category_id"

        /**
         * The extras are nested in one Bundle under INTENT_BUNDLE, so readers must call
         * getBundleExtra(INTENT_BUNDLE) rather than read top-level extras. The cast to
         * Serializable throws ClassCastException if the list implementation is not Serializable.
         */
        fun gotoGifBrowse(activity: Activity, mData: MutableList<EmojiBean>, position: Int, type: String?, id: String? = null) {
            val intent = Intent(activity, GifBrowseMiYuAct::class.java) //预览
            val bundle = Bundle()
            bundle.putSerializable(INTENT_DATA, mData as Serializable)
            bundle.putInt(INTENT_CURRENT, position)
            bundle.putString(CATEGORY_TYPE, type)
            bundle.putString(CATEGORY_ID, id)
            intent.putExtra(INTENT_BUNDLE, bundle)
            activity.startActivity(intent)
       }

        /***
         * 添加到我喜欢的表情
         * @param emojiBean bean
         */
        fun addToLike(emojiBean: EmojiBean) {
            // Unlike the like branch in onClick, this does not stamp category_id on the bean and
            // sends no tracking event.
            ImageStorageManager.getInstance().addLike(emojiBean)
            ToastUtils.showToast("已添加到我喜欢的表情")

        }
    }

    /**
     * 来源
     */
    private var type: String? = null
    /**
     * Passed to every tracking call, and written onto a bean before it is saved as liked.
     */
    private var categoryId: String? = null

    /**
     * Only the starting index from the Intent; it is not updated when the user swipes.
     */
    var position: Int = 0
    var currentEmojiBean: EmojiBean? = null
    /**
     * Local mirror of the stored like state for currentEmojiBean. onClick flips it first, then
     * adds or removes the like in storage to match.
     */
    private var isLike: Boolean = false
    private var adapter: GifBrowseViewPagerAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gif_browse)
        initView()
        // Must stay paired with deleteObserver in onDestroy, or the broadcaster keeps calling
        // update on a finished activity.
        EventBroadcaster.getInstance().addObserver(this)
    }


    private fun initView() {
        //修改导航栏标题
        initActionbar(false, if (isFromMyAdd()) "" else "推荐单图")
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        val context = AppUtil.getAppContext()
        updateTitleTextColor(context.resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        updateBackImageScaleType(ImageView.ScaleType.CENTER)

        //去掉下划线
        setActionbarBottomLineVisible(View.GONE)
        //设置沉浸式
        findViewById<View>(R.id.view_top)
        ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), findViewById<View>(R.id.view_top))
        //去掉下划线
        setActionbarBottomLineVisible(View.GONE)
        findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_browse_like)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_browse_add)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_browse_share)?.setOnClickListener(this)
        // 获取所有数据和当前下标
        val bundleExtra = intent?.getBundleExtra(INTENT_BUNDLE)
        // Unchecked cast. A missing bundle or missing key yields a null list, which is handed to
        // the adapter as is.
        val list: MutableList<EmojiBean>? = bundleExtra?.getSerializable(INTENT_DATA) as MutableList<EmojiBean>?
        position = bundleExtra?.getInt(INTENT_CURRENT, 0) ?: 0 //当前下标, 默认为0
        type = bundleExtra?.getString(CATEGORY_TYPE) //来源
        categoryId = bundleExtra?.getString(CATEGORY_ID)

        adapter = GifBrowseViewPagerAdapter(supportFragmentManager, list)
        findViewById<ViewPager>(R.id.view_pager)?.pageMargin = resources.getDimensionPixelSize(R.dimen.default_stroke_width)
        // Keeps three pages on each side of the current one alive.
        findViewById<ViewPager>(R.id.view_pager)?.offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.view_pager).setPageTransformer(false, ViewPageTransformer())
        findViewById<ViewPager>(R.id.view_pager)?.adapter = adapter


        // The page-change listener is added further down, so it does not fire for this initial
        // item. That is why currentEmojiBean, the like state and the first exposure event are set
        // by hand here and below.
        findViewById<ViewPager>(R.id.view_pager)?.currentItem = position
        // getOrNull returns null for an out-of-range position, so isLike is then queried with a
        // null image.
        currentEmojiBean = list?.getOrNull(position)
        isLike = ImageStorageManager.getInstance().isLike(currentEmojiBean?.image)
        findViewById<TextView>(R.id.tv_browse_like)?.isSelected = isLike

        // Both "my_2" and "my_10" count as from-my-add, so these pages also send no tracking.
        // "my_2" hides the add button, and "my_10" hides the like button.
        if ("my_2" == type) {
            findViewById<TextView>(R.id.tv_browse_add)?.visibility = View.GONE
        } else if ("my_10" == type) { // 隐藏喜欢按钮
            findViewById<TextView>(R.id.tv_browse_like)?.visibility = View.GONE

        }
        // ViewPager 滑动回调
        findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(index: Int) {
                // 滑动到倒数第10条时, 发送加载更多事件
                if (index == (adapter?.data?.size ?: 0) - 10) {
                    EventBroadcaster.getInstance().postEvent(40)
                }

                currentEmojiBean = adapter?.data?.getOrNull(index)
                // With no bean at this index, the like button keeps the previous page's state.
                if (null == currentEmojiBean) {
                    return
                }
                isLike = ImageStorageManager.getInstance().isLike(currentEmojiBean?.image)
                findViewById<TextView>(R.id.tv_browse_like)?.isSelected = isLike
                if (isUploadActLog()) {
                    //图片滑动曝光日志
                    EventTracker.getInstance().track(when (type) {
                        "1" -> "80000060"
                        "3" -> "80000078"
                        else -> "80000071"
                    }, categoryId, currentEmojiBean?.tid, currentEmojiBean?.id)
                }
            }
        })
        // Exposure for the first page shown, since the listener skips the initial item.
        if (isUploadActLog()) {
            //浏览大图曝光日志
            EventTracker.getInstance().track(when (type) {
                "1" -> "80000060"
                "3" -> "80000078"
                else -> "80000071"
            }, categoryId, currentEmojiBean?.tid, currentEmojiBean?.id)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_browse_like -> {
                isLike = !isLike
                findViewById<TextView>(R.id.tv_browse_like)?.isSelected = isLike
                if (isLike) {
                    findViewById<SVGAImageView>(R.id.iv_browse_like_anim)?.startAnimation()
                    currentEmojiBean?.let {
                        // The current categoryId is stored with the liked bean.
                        it.category_id = categoryId
                    }
                    ImageStorageManager.getInstance().addLike(currentEmojiBean)
                    ToastUtils.showToast("已添加到我喜欢的表情")
                    if (isUploadActLog()) {
                        // 收藏大图日志
                        EventTracker.getInstance().track(when (type) {
                            "1" -> "80000057"
                            "3" -> "80000075"
                            else -> "80000068"
                        }, categoryId, currentEmojiBean?.tid, currentEmojiBean?.id)
                    }
                } else {
                    if (isUploadActLog()) {
                        //取消收藏大图日志
                        EventTracker.getInstance().track(when (type) {
                            "1" -> "80000058"
                            "3" -> "80000076"
                            else -> "80000069"
                        }, categoryId, currentEmojiBean?.tid, currentEmojiBean?.id)
                    }
                    // Removal is keyed by the image, while adding takes the whole bean.
                    ImageStorageManager.getInstance().removeLike(currentEmojiBean?.image)
                }
            }
            R.id.tv_browse_share -> {
                // Nothing happens when the bean or its image is null. The event codes sent here
                // are the same ones used for page exposure.
                if (null != currentEmojiBean?.image) {
                    if (isUploadActLog()) {
                        //点击保存大图日志
                        EventTracker.getInstance().track(when (type) {
                            "1" -> "80000060"
                            "3" -> "80000078"
                            else -> "80000071"
                        }, categoryId, currentEmojiBean?.tid, currentEmojiBean?.id)
                    }

                    // The share dialog opens only after storage permission is granted; on denial a
                    // message is shown instead.
                    PermissionRequester.getInstance()
                            .request(this@GifBrowseMiYuAct,
                                    Permissions.PermissionGroups.STORAGE_PERMISSIONS,
                                    object : PermissionCallback {
                                        override fun onGranted() {
                                            ShareImageDialog.create(this@GifBrowseMiYuAct, currentEmojiBean?.image).show()
                                        }

                                        override fun onDenied() {
                                            PermissionHelper.showDeniedMessage(this@GifBrowseMiYuAct,
                                                    "系统检测到应用缺少存储权限。\n\n请点击'去设置'-'权限'-打开存储权限 \n\n以正常使用相关功能")
                                        }
                                    })
                }
            }
            R.id.tv_browse_add -> {
                if (null != currentEmojiBean) {
                    if (isUploadActLog()) {
                        // 点击以表情会话日志
                        EventTracker.getInstance().track(when (type) {
                            "1" -> "80000059"
                            "3" -> "80000077"
                            else -> "80000070"
                        }, categoryId, currentEmojiBean?.tid, currentEmojiBean?.id)
                    }
                    // The null check above guards this !!, since currentEmojiBean is only written
                    // on this thread.
                    ImageCollectionDialog.newInstance(this@GifBrowseMiYuAct, currentEmojiBean!!).show()
                }
            }
        }
    }

    /**
     * Throws NullPointerException when no bean is set, for example with an empty list or an
     * out-of-range start position.
     */
    fun getCurrentBean(): EmojiBean {
        return currentEmojiBean!!

    }

    override fun onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed and reports the bean of the last page viewed.
        if (isUploadActLog()) {
            // 查看大图 日志
            EventTracker.getInstance().track(when (type) {
                "1" -> "80000056"
                "3" -> "80000074"
                else -> "80000067"
            }, categoryId, currentEmojiBean?.tid, currentEmojiBean?.id)
        }

    }

    /**
     * 正常表情上传日志, 我的表情 无需上传
     */
    private fun isUploadActLog(): Boolean {
        return !isFromMyAdd()
    }

    private fun isFromMyAdd(): Boolean {
        // A null or unknown type counts as from-my-add, which switches off all tracking.
        return "1" != type && "2" != type && "3" != type
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    /**
     * 用来接收事件通知
     */
    override fun update(o: Observable?, data: Any?) {
        // Events posted as anything other than EventMessage are ignored.
        if (data !is EventMessage){
            return
        }


        try {
            when (data.type) {
                // Type 41 replaces the whole adapter list. The element type is not checked by the
                // cast, and any exception thrown during the update is only printed.
                41 -> {
                    // 收到新数据, 更新适配器数据
                    (data.data as? List<EmojiBean>)?.let {
                        adapter?.setData(it)
                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }


}
