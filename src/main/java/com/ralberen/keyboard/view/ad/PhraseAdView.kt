/*
 * Loads one ad from the SDK into this frame and keeps it until another load replaces it. The
 * loading flag stops overlapping requests. A successful load destroys the previous ad, moves the
 * new ad view in, renders it and shows the strip. An error or an empty answer removes and destroys
 * the current ad and hides the strip.
 */
package com.ralberen.keyboard.view.ad

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.ralberen.shadow.advert.AdSlotConstants

/**
 * The feed ad strip of the phrase and expression pages: loads one feed ad of the home feed slot
 * and shows it; while none is filled the strip stays empty and hidden.
 */
class PhraseAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * True from the request until either listener callback runs; loadAd ignores calls made in
     * between.
     */
    private var loading = false

    /**
     * Kept so it can be destroyed when it is replaced or when a load fails.
     */
    private var currentAd: TTNativeExpressAd? = null

    fun loadAd(activity: Activity?) {
        // No request is made for a missing or finishing activity, or while one is already in
        // flight.
        if (activity == null || activity.isFinishing || loading) {
            return
        }
        loading = true
        val slot = AdSlot.Builder()
            .setCodeId(AdSlotConstants.SYXXL_SLOT)
            .setImageAcceptedSize(resources.displayMetrics.widthPixels, 0)
            .build()
        TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(slot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    loading = false
                    removeAllViews()
                    currentAd?.destroy()
                    currentAd = null
                    setVisible(false)
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                    loading = false
                    val ad = ads?.firstOrNull()
                    val adView = ad?.expressAdView
                    if (adView == null) {
                        // An empty list or an ad without a view takes the error path, so the old
                        // ad is cleared as well.
                        onError(0, null)
                        return
                    }
                    removeAllViews()
                    currentAd?.destroy()
                    currentAd = ad
                    (adView.parent as? ViewGroup)?.removeView(adView)
                    addView(adView)
                    ad.render()
                    setVisible(true)
                }
            })
    }

    fun setVisible(visible: Boolean) {
        // The strip is shown only when it holds an ad view. setVisible(true) on an empty frame
        // leaves it GONE.
        visibility = if (visible && childCount > 0) View.VISIBLE else View.GONE
    }
}
