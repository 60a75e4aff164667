/*
 * Lets the user pick or shoot a square photo, composites it with a frame chosen from a horizontal
 * list, and saves the result. A picker result is decoded to the avatar view's size and kept in
 * mLastMergeImg. applyMask merges it with the current frame into mSelectedImg, which is the only
 * bitmap that gets saved. Logged-in users save directly. Guests watch a reward video while a
 * per-process save counter is below UserManager.getSaveLimit(); once the limit is reached they are
 * sent to a web page instead. Saving uploads a compressed copy on a background thread, checks the
 * decrypted reply, then writes the image to the album and increments the counter, and
 * refreshSaveState redraws the save button from that counter and mSelectedImg.
 */
package com.ralberen.keyboard.avatar.activity

import com.ralberen.biz.utils.ParamsHelper
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.ralberen.keyboard.core.ApiRequest
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.ImageSelector
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RewardVideoListener
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.avatar.adapter.AvatarMaskAdapter
import com.ralberen.keyboard.bean.AvatarMaskBean
import com.ralberen.keyboard.dialog.AvatarSelectorDialog
import com.ralberen.keyboard.util.PictureSaver
import com.ralberen.shadow.advert.AdLauncher
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.manager.EncryptManager
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import kotlinx.android.synthetic.main.activity_avatar_edit.*
import org.json.JSONObject

class AvatarEditMiYuAct : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Both the album and the camera launch use this code, so onActivityResult handles either
         * source through one branch.
         */
        private const val REQUEST_CODE_SELECTOR_PICTURE = 100
    }

    /** 当前选中的头像, 用于保存 */
    private var mSelectedImg: Bitmap? = null

    /** 当前选中头像框位置 */
    private var mMaskPosition: Int = 0

    /** 是否能通过激励视频保存 */
    private var canSaveByReward = false

    /** 上传的原图, 用于合成头像框 */
    private var mLastMergeImg: Bitmap? = null

    /** 头像框列表适配器 */
    private val mAvatarMaskAdapter = AvatarMaskAdapter().apply {
        // Each frame change stores its position, which is used for tracking and for the web page
        // key in saveAvatar, then reapplies the frame; before any photo is loaded applyMask has
        // nothing to merge and returns.
        onMaskChangeListener = object : AvatarMaskAdapter.OnMaskChangeListener {
            override fun onMaskChange(position: Int, current: AvatarMaskBean) {
                mMaskPosition = position
                trackClick("3-$mMaskPosition")
                applyMask(current)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_edit)
        initView()
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or missing data leaves the current image and
        // state untouched.
        if (requestCode == REQUEST_CODE_SELECTOR_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
            parseImageResult(data)
        }
    }

    private fun parseImageResult(data: Intent) {
        // A missing or empty "select_result" list returns silently; only the first path is used,
        // matching the single-selection picker.
        val result = data.getStringArrayListExtra("select_result") ?: return
        if (result.isEmpty()) return
        ImageLoader.loadBitmap(
            this,
            result.first(),
            iv_avatar.width,
            iv_avatar.height,
            object : SimpleTarget<Bitmap>() {

                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    super.onLoadFailed(e, errorDrawable)
                }

                override fun onResourceReady(
                    bitmap: Bitmap?,
                    glideAnimation: GlideAnimation<in Bitmap>?
                ) {
                    // A null bitmap is ignored. Otherwise the placeholders are hidden and the
                    // bitmap is kept as the merge source, so later frame changes reuse it without
                    // reloading.
                    bitmap ?: return
                    iv_avatar_add.visibility = View.GONE
                    tv_avatar_add_desc.visibility = View.GONE
                    mLastMergeImg = bitmap
                    // The currently selected frame is applied right away, and applyMask tolerates
                    // a null result here.
                    applyMask(mAvatarMaskAdapter.findMask())
                }

            })
    }

    /** 初始化View */
    private fun initView() {
        iv_close.setOnClickListener(this)
        iv_avatar.setOnClickListener(this)
        iv_upload_avatar.setOnClickListener(this)
        iv_save_avatar.setOnClickListener(this)
        tv_buy_vip.setOnClickListener(this)
        // Assigning paintFlags replaces every flag with underline alone, which clears
        // anti-aliasing; the next line turns it back on.
        tv_buy_vip.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        tv_buy_vip.paint.isAntiAlias = true

        rv_avatar_mask.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_avatar_mask.adapter = mAvatarMaskAdapter
        ImageLoader.showImage(this, iv_bg_top, R.drawable.bg_avatar_top)
        ImageLoader.showImage(this, iv_bg_bottom, R.drawable.bg_avatar_bottom)
        ImageLoader.showImage(this, layer_root, R.drawable.bg_avatar_mask)
        ImageLoader.showImage(this, iv_avatar_add, R.drawable.ic_avatar_add)
    }

    private fun refreshSaveState() {
        // True while the stored count is below the limit; with a limit of 3, a count of 2 gives
        // true, and after the third save the count of 3 gives false.
        canSaveByReward = CacheHelper.getProcessInt(
            this,
            "Business_avatar_save_num",
            0
        ) < UserManager.getSaveLimit()
        // No composite gives the inactive button; a guest with quota left sees the reward-ad
        // button; a logged-in user, or a guest out of quota, sees the plain save button.
        val imgSave = when {
            mSelectedImg == null -> R.drawable.btn_avatar_save_normal
            !LoginHelper.isLogin() && canSaveByReward -> R.drawable.btn_avatar_save_reward_ad
            else -> R.drawable.btn_avatar_save
        }
        ImageLoader.showImage(this, iv_save_avatar, imgSave)
    }

    /** 初始化数据 */
    private fun initData() {
        mAvatarMaskAdapter.setNewData(ArrayList<AvatarMaskBean>().apply {
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_8, true))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_12))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_14))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_15))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_19))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_21))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_22))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_23))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_24))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_25))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_1))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_2))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_3))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_4))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_5))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_7))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_10))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_13))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_16))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_18))
            add(AvatarMaskBean(R.drawable.ic_avatar_mask_20))
        })
        // Runs after the list is filled, so the button starts in its no-image state because
        // mSelectedImg is still null.
        refreshSaveState()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opening the dialog is tracked as "2" from the avatar, "1" from the upload button
            // before any composite and "7" after one exists.
            R.id.iv_close -> finish()    // 关闭
            R.id.iv_avatar -> {   // 上传图片
                showAvatarSelectorDialog("2")
            }
            R.id.iv_upload_avatar -> {
                showAvatarSelectorDialog(if (mSelectedImg == null) "1" else "7")
            }
            R.id.tv_buy_vip -> toBuyVip()
            R.id.iv_save_avatar -> {    // 保存图片
                saveAvatar()
            }
        }
    }

    private fun toBuyVip() {
        trackClick("8")
        WebBaseMiYuAct.start(this, "txzz-qkt")
    }

    private fun trackClick(target: String) {
        EventTracker.getInstance()
            .track("80000416", "page", "", "", target, "click")
    }

    /**
     * The target is logged before the dialog opens, and the dialog cannot be dismissed by back or
     * by touching outside.
     */
    private fun showAvatarSelectorDialog(actionTrackTarget: String) {
        trackClick(actionTrackTarget)
        AvatarSelectorDialog(this).create().setCancelable(false).setCanceledOnTouchOutside(false)
            .setOnSelectListener(object : AvatarSelectorDialog.OnSelectListener {
                override fun onSelect(select: Int) {
                    when (select) {
                        // 1 (camera) opens the camera with a circular crop, 2 (album) the gallery.
                        // Any other value does nothing.
                        AvatarSelectorDialog.TYPE_CAMERA -> openCameraTake()
                        AvatarSelectorDialog.TYPE_ALBUM -> toSelectorImage()
                    }
                }
            }).display()
    }

    /**
     * Album picking allows one image at a 1:1 ratio and still offers the camera inside the picker;
     * both paths return through REQUEST_CODE_SELECTOR_PICTURE.
     */
    private fun toSelectorImage() {
        trackClick("4")
        ImageSelector.getInstance().setSingle(true).setAspectRatio(1f).setShowCamera(true)
            .start(this, REQUEST_CODE_SELECTOR_PICTURE)
    }

    /**
     * The camera path also enables cropping, with a circular crop at the same 1:1 ratio.
     */
    private fun openCameraTake() {
        trackClick("5")
        ImageSelector.getInstance().setCamera(true).setSingle(true).setAspectRatio(1f)
            .setCrop(true)
            .setCircleCrop(true).start(this, REQUEST_CODE_SELECTOR_PICTURE)
    }

    /**
     * Returns unless both a photo and a frame exist. If the frame has no maskImg or the merge
     * yields null, the raw photo is shown but mSelectedImg keeps its previous value and the button
     * is not refreshed. Otherwise the previous composite goes to ImageLoader.recycle before being
     * replaced, so only the newest composite is held.
     */
    private fun applyMask(current: AvatarMaskBean?) {
        mLastMergeImg?.let { img ->
            current ?: return
            val maskImg = current.maskImg
            val mergeBitmap = if (maskImg != null) ImageLoader.mergeBitmap(img, maskImg) else null
            if (mergeBitmap == null) {
                iv_avatar.setImageBitmap(img)
                return
            }
            ImageLoader.recycle(mSelectedImg)
            mSelectedImg = mergeBitmap
            iv_avatar.setImageBitmap(mSelectedImg)
            // The first successful composite reveals the VIP prompt, updates the save button and
            // switches the upload button to its upload-again image.
            group_buy_vip_prompt.visibility = View.VISIBLE
            refreshSaveState()
            ImageLoader.showImage(this, iv_upload_avatar, R.drawable.btn_avatar_upload_again)
        }
    }

    /**
     * The order of checks is: no composite shows a toast; a logged-in user saves directly; a guest
     * with quota watches an ad; a guest without quota opens a page keyed by frame position, for
     * example position 4 gives "txzz-bctx-4".
     */
    private fun saveAvatar() {
        if (mSelectedImg == null) {
            ToastUtils.show("请上传头像后再重新尝试")
            return
        }
        if (LoginHelper.isLogin()) {
            trackClick("6-1")
            saveAvatarLocked()
        } else {
            trackClick("6-2")
            if (canSaveByReward) {
                showRewardAd()
            } else {
                WebBaseMiYuAct.start(this, "txzz-bctx-$mMaskPosition")
            }
        }
    }

    /**
     * The loading dialog covers the ad load and is dismissed when the ad shows or fails. Closing
     * after full playback saves, and an incomplete playback is routed through onAdError, so the
     * dialog closes without saving. Each callback returns early if the activity is already
     * destroyed.
     */
    private fun showRewardAd() {
        showDialog()
        AdLauncher.showRewardVideoWithCallback(
            this,
            "rewardvideonormal",
            "txzzjlsp",
            object : RewardVideoListener {
                override fun onAdClose(playComplete: Boolean) {
                    if (AppUtil.isActivityDestroyed(this@AvatarEditMiYuAct)) return
                    if (!playComplete) {
                        onAdError("")
                        return
                    }
                    saveAvatarLocked()
                }

                override fun onAdError(reason: String?) {
                    if (AppUtil.isActivityDestroyed(this@AvatarEditMiYuAct)) return
                    dismissDialog()
                }

                override fun onAdShow() {
                    if (AppUtil.isActivityDestroyed(this@AvatarEditMiYuAct)) return
                    dismissDialog()
                }
            })
    }

    /**
     * The composite is written at quality 80 to a temp file; if no file exists, the dialog is
     * dismissed and nothing is uploaded.
     */
    private fun saveAvatarLocked() {
        showDialog()
        val compressImgPath = ImageLoader.saveBitmapToFile(mSelectedImg, 80)
        val file = if (compressImgPath?.exists() == true) compressImgPath else {
            dismissDialog()
            return
        }

        val mapParams = LinkedHashMap<String, Any>()
        val mapPicFiles = LinkedHashMap<String, Any>()
        // Common params and the file go into the multipart map under "file_v2", and the plain
        // params map is left empty.
        mapPicFiles.putAll(ParamsHelper.getCommonParams())
        mapPicFiles["file_v2"] = file
        // The network call and the album write run off the main thread, and view updates are
        // posted back with runOnUiThread.
        BackgroundExecutor.getInstance().execute {

            val response = ApiRequest().execute(ApiUrls.UPLOAD_AVATAR, mapParams, mapPicFiles, SaveProgressListener, "")
            if (AppUtil.isActivityDestroyed(this@AvatarEditMiYuAct)) return@execute
            response.body().let { responseBody ->
                val bodyValue = responseBody?.string()
                bodyValue?.let {
                    try {
                        // A failure to decrypt or parse falls into the catch below, which toasts
                        // the exception message, then the dialog is still dismissed.
                        val decryptStr = EncryptManager.decrypt(bodyValue)
                        val json = JSONObject(decryptStr)
                        // optString turns a numeric code into text, so both {"code":0} and
                        // {"code":"0"} count as success, while {"code":1} does not.
                        var isExecSuccessProtocol = "0" == json.optString("code")
                        if (isExecSuccessProtocol) {
                            // 返回了空的头像地址视为失败, 没有 data 时照常保存
                            val data = json.optJSONObject("data")
                            val url = data?.optString("url")?.trim()
                            // The literal text "null" is compared without case, so "NULL" is
                            // treated as an empty address too.
                            if (url != null && (url.isEmpty() || url.equals("null", true))) {
                                isExecSuccessProtocol = false
                            }
                        }
                        if (isExecSuccessProtocol) {    // 保存到更新头像接口成功
                            // Success needs both steps: the composite saved as a timestamp-named
                            // JPEG at quality 75, then that file copied into the album.
                            val isSuccess =
                                PictureSaver.saveBitmap(
                                    mSelectedImg,
                                    "IMG_${System.currentTimeMillis()}.jpg",
                                    75
                                ).let { saveFile ->
                                    saveFile != null && PictureSaver.saveToAlbum(
                                        this@AvatarEditMiYuAct,
                                        saveFile
                                    )
                                }

                            if (isSuccess) {
                                // The counter is read, incremented and written back, for example 2
                                // becomes 3. The button refresh is posted to the UI thread because
                                // it touches views.
                                val oldSaveNum = CacheHelper.getProcessInt(
                                    this@AvatarEditMiYuAct,
                                    "Business_avatar_save_num",
                                    0
                                )
                                CacheHelper.putProcessInt(
                                    this@AvatarEditMiYuAct,
                                    "Business_avatar_save_num",
                                    oldSaveNum + 1
                                )
                                runOnUiThread { refreshSaveState() }
                                ToastUtils.show("头像保存成功, 请前往相册查看")
                            } else {
                                ToastUtils.show("头像保存失败，请重新尝试")
                            }
                        } else {
                            // optString returns an empty string for a missing key, so a missing,
                            // blank or "null" message falls back to the generic failure text.
                            val serverMsg = json.optString("message")
                            val trimmedMsg = serverMsg?.trim()
                            if (trimmedMsg.isNullOrEmpty() || trimmedMsg.equals("null", true)) {
                                ToastUtils.show("头像保存失败，请重新尝试")
                            } else {
                                ToastUtils.show(serverMsg)
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.show(e.message)
                    }
                    // Reached after success, server failure and caught exceptions alike, so the
                    // dialog closes in each of those cases.
                    runOnUiThread { dismissDialog() }
                }
            }
        }
    }

    override fun onDestroy() {
        // The composite is released here, and the close event uses the same event id as the click
        // tracking.
        ImageLoader.recycle(mSelectedImg)
        mSelectedImg = null
        EventTracker.getInstance()
            .track("80000416", "page", "", "", "", "close")
        super.onDestroy()
    }

    override fun isTranslucentStatusBar(): Boolean = true
}
