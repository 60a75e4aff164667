/*
 * Shows a full-screen detail page that loads the image file named by the "filepath" intent extra
 * into a DrawRollingMiYuBarrageView. Tapping that view toggles the back button between visible and
 * gone. onResume, onPause and onDestroy pass the lifecycle on to the view as resume, pause and
 * release calls.
 */
package com.ralberen.keyboard.marquee.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.marquee.view.DrawRollingMiYuBarrageView
import com.cyralin.llibrary.utils.text.StringUtils
import java.io.File

class DrawBarrageDetailMiYuAct : BaseActivity() {

    /**
     * Flipped on every tap of the barrage view; true means the back button was last set VISIBLE,
     * false means GONE.
     */
    var isShowBack = true

    override fun isHideNativeBar(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marquee_draw_detail)
        if (intent != null) {
            val imgFilePath = intent.getStringExtra("filepath")
            // An empty path returns before any listener or image source is set, but the lifecycle
            // methods below still call into the view.
            if (StringUtils.isEmpty(imgFilePath)) {
                return
            }
            findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                finish()
            }
            findViewById<DrawRollingMiYuBarrageView>(R.id.draw_rolling_barrage).setOnClickListener {
                isShowBack = !isShowBack
                if (isShowBack) {
                    findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
                }
            }
            // The image source is set last, after both click listeners are attached.
            findViewById<DrawRollingMiYuBarrageView>(R.id.draw_rolling_barrage).setImageSource(File(imgFilePath))
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<DrawRollingMiYuBarrageView>(R.id.draw_rolling_barrage).resume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<DrawRollingMiYuBarrageView>(R.id.draw_rolling_barrage).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // release() runs after super.onDestroy(), so the view is released on every destroy,
        // including the empty-path case.
        findViewById<DrawRollingMiYuBarrageView>(R.id.draw_rolling_barrage).release()
    }
}
