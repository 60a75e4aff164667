/*
 * Shows a two-page guide dialog that is built through its nested Builder. create inflates the
 * layout, routes every clickable view to the Builder's onClick, sets the first-page label and
 * starts the first SVGA animation. When the context is a FragmentActivity, create also ties the
 * dialog to that activity's lifecycle. The button's current text serves as the page state, so
 * onClick reads it to decide whether to advance or finish. show and dismiss do nothing until
 * create has run, and every dismissal runs dispose through the dismiss listener.
 */
package com.ralberen.keyboard.dialog

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.ralberen.keyboard.AppContext
import com.ralberen.keyboard.R
import com.ralberen.keyboard.splash.CheckDefaultInputMethodMiYuAct
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.constant.Constants
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

/**
 * The constructors are private, so instances come only from Builder.create.
 */
class PhraseGuideDialog : Dialog {

    private constructor(context: Context, theme: Int) : super(context, theme)

    private constructor(context: Context) : super(context)

    /**
     * Holds the views and state of one dialog. It is also the click listener for both title
     * halves, the button and the close icon.
     */
    class Builder(private val context: Context) : View.OnClickListener {

        private var ivTips: ImageView? = null
        private var ivSvgaBg: ImageView? = null
        private var svga: SVGAImageView? = null
        private var btOk: Button? = null
        private var dialog: PhraseGuideDialog? = null
        private var ivClose: ImageView? = null
        private var lifecycleObserver: LifecycleObserver? = null

        // Set from create's argument. Only the close handler reads it, and only to check for
        // PAGE_MAIN.
        private var page = PAGE_MAIN
        // Generation counter for animation loads. Each startAnim and each dispose increments it,
        // so callbacks from older loads can be recognised and dropped.
        private var animToken = 0

        // Returns the Builder so that setHintVisible and show can be chained after it.
        fun create(page: Int = PAGE_MAIN): Builder {
            this.page = page
            dialog = PhraseGuideDialog(context, R.style.WeslyDialog)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_phrase_guide, null)
            val width = DensityUtils.dpToPx(320)
            dialog?.setContentView(view, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
            dialog?.window?.setGravity(Gravity.CENTER)
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Back presses and outside touches do not close the dialog. It closes only through the
            // close icon, the button's final step or the activity's destruction.
            dialog?.setCancelable(false)
            view.findViewById<View>(R.id.view_title_left).setOnClickListener(this)
            view.findViewById<View>(R.id.view_title_right).setOnClickListener(this)
            view.findViewById<View>(R.id.bt_ok).setOnClickListener(this)
            ivTips = view.findViewById(R.id.iv_tips)
            ivClose = view.findViewById(R.id.iv_close)
            ivSvgaBg = view.findViewById(R.id.iv_svga_bg)
            svga = view.findViewById(R.id.iv_svga)
            btOk = view.findViewById<Button>(R.id.bt_ok)

            view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
            // Runs on every dismissal path, including the one from the lifecycle observer, so
            // cleanup lives in one place.
            dialog?.setOnDismissListener {
                dispose()
            }
            try {
                ivTips?.setImageResource(R.drawable.ic_phrase_guide_tips)
                ivSvgaBg?.setImageResource(R.drawable.ic_phrase_guide_left_bg)

            } catch (t: Throwable) {
                t.printStackTrace()
            }
                // This literal marks the first page. The close and button handlers compare against
                // the same literal, so every copy must change together.
                btOk?.text = "下一步"

            startAnim("svga_phrase_guide_main.svga")


            // Dismiss when the host activity is destroyed
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }
            }
            (context as? FragmentActivity)?.lifecycle?.addObserver(lifecycleObserver!!)
            return this
        }

        // The left and right title areas switch pages directly. The button advances from the first
        // page; on the second page it finishes the guide.
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.iv_close -> {
                    // The flag is stored only when the dialog is closed from the first page of a
                    // PAGE_MAIN dialog. Closing from the second page leaves it unset.
                    if(page == PAGE_MAIN && "下一步" == btOk?.text?.toString()){
                        CacheHelper.putProcessInt(AppUtils.getAppContext(), Constants.PHRASE_GUIDE_FIRST, 1)
                    }
                    dismiss()
                }
                R.id.view_title_left -> {
                    btOk?.text = "下一步"
                    ivSvgaBg?.setImageResource(R.drawable.ic_phrase_guide_left_bg)
                    startAnim("svga_phrase_guide_main.svga")
                }
                R.id.view_title_right -> {
                    // The second-page label depends on whether the keyboard is both enabled and
                    // the default. It is recomputed on every switch.
                    if(AppContext.isImeEnabled() && AppContext.isImeDefault()){
                        btOk?.text = "开启体验"
                    }else{
                        btOk?.text = "设置默认输入法，开启体验"
                    }

                    ivSvgaBg?.setImageResource(R.drawable.ic_phrase_guide_right_bg)
                    startAnim("svga_phrase_guide_keyboard.svga")
                }
                R.id.bt_ok -> {
                    if (btOk?.text?.toString() == "下一步") {
                        if(AppContext.isImeEnabled() && AppContext.isImeDefault()){
                            btOk?.text = "开启体验"
                        }else{
                            btOk?.text = "设置默认输入法，开启体验"
                        }
                        try {
                            ivSvgaBg?.setImageResource(R.drawable.ic_phrase_guide_right_bg)
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                        startAnim("svga_phrase_guide_keyboard.svga")
                    } else {
                        // If the keyboard is already enabled and the default, the dialog just
                        // closes. Otherwise the default-input-method check screen starts first.
                        if(!(AppContext.isImeEnabled() && AppContext.isImeDefault())){
                            CheckDefaultInputMethodMiYuAct.start(context, false)
                        }
                        dismiss()
                    }
                }
            }
        }

        // Hides the close icon and only works after create. Because the dialog is not cancelable,
        // the user can then leave only through the button.
        fun setHintVisible(): Builder {
            ivClose?.let { ViewUtils.setVisible(it, false) }
            return this
        }


        private fun startAnim(fileName: String?) {
            try {
                // Example: quickly tapping right and then left gives tokens n+1 and n+2. If the
                // keyboard file decodes last, its callback sees n+1 != n+2 and is ignored.
                val token = ++animToken
                if (svga?.isAnimating() == true) {
                    svga?.stopAnimation()
                    svga?.clearAnimation()
                    svga?.clear()
                }
                // A null or empty name only stops the current animation.
                if (fileName.isNullOrEmpty()) return
                SVGAParser(context).decodeFromAssets(fileName, object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        if (token != animToken) return
                        svga?.videoItem = videoItem
                        // Shows the newly decoded item starting at frame 0.
                        svga?.stepToFrame(0, true)
                    }

                    override fun onError() {

                    }
                })
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }


        // Called only from the dismiss listener.
        private fun dispose() {
            try {
                // Invalidates any decode still in flight so it cannot set a video item after
                // dismissal.
                animToken++
                if (svga?.isAnimating() == true) {
                    svga?.stopAnimation()
                    svga?.clearAnimation()
                    svga?.clear()
                }
                if (lifecycleObserver != null) {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(lifecycleObserver!!)
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }


        fun dismiss() {
            try {
                if (dialog != null) {
                    dialog?.dismiss()
                    // Clearing the reference turns later dismiss calls into no-ops, such as the
                    // activity's destroy event after a close click. Later show calls do nothing
                    // too.
                    dialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun show() {
            try {
                if (dialog != null) {
                    dialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Page values accepted by create.
     */
    companion object{
        const val PAGE_MAIN = 0
        const val PAGE_MY = 1
    }
}
