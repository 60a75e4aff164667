/*
 * Wraps a coloured LoadingView and ties its animation to the host activity's lifecycle and to the
 * view's own visibility. Construction inflates the layout and prepares a lifecycle observer. The
 * observer is added on attach and removed on detach, and only when the context is a
 * FragmentActivity. Resume starts the animation only if the view is shown, while pause and destroy
 * stop it. Visibility changes start or stop it using the same rule.
 */
package com.ralberen.keyboard.view

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ralberen.keyboard.R
import com.cyralin.llibrary.view.loading.LoadingView

class CommonLoadingAnimView : FrameLayout {
    private var loadingView: LoadingView? = null

    /**
     * This is created in init and reused, so the same observer instance that was added can also be
     * removed.
     */
    private var lifecycleObserver: LifecycleObserver? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


    private fun init(context: Context) {

        LayoutInflater.from(context).inflate(R.layout.common_progress_view, this)
        loadingView = findViewById(R.id.loadingview)
        loadingView?.setColor(ContextCompat.getColor(context, R.color.color_common_btn))
        lifecycleObserver = object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                try {
                    // A resumed activity does not restart the animation while the view is hidden
                    // or inside a hidden parent.
                    if (isShown) {
                        loadingView?.start()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                try {
                    loadingView?.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                try {
                    loadingView?.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // A context that is not a FragmentActivity registers nothing, so lifecycle events
            // never reach the observer.
            lifecycleObserver?.let { observer ->
                (context as? FragmentActivity)?.lifecycle?.addObserver(observer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDetachedFromWindow() {
        try {
            // The observer is removed and the animation stopped before super runs, so a detached
            // view no longer reacts to lifecycle events.
            lifecycleObserver?.let { observer ->
                (context as? FragmentActivity)?.lifecycle?.removeObserver(observer)
            }
            loadingView?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        try {
            // The animation starts only when the activity is at least RESUMED and the view is
            // shown. In every other case, including a context that is not a FragmentActivity, it
            // stops.
            if ((context as? FragmentActivity)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true && isShown) {
                loadingView?.start()
            } else {
                loadingView?.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
