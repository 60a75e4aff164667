package com.ralberen.keyboard.marquee.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import java.io.File

/**
 * Shows a drawn barrage picture moving from the right edge to the left across a black screen,
 * starting again once it has left; it moves only between resume and pause.
 */
class DrawRollingMiYuBarrageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private var bitmap: Bitmap? = null
    private var offset = 0f
    private var running = false

    private val step = object : Runnable {
        override fun run() {
            if (!running) return
            offset += STEP_PX
            invalidate()
            postDelayed(this, FRAME_MS)
        }
    }

    fun setImageSource(file: File) {
        bitmap?.recycle()
        bitmap = if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
        offset = 0f
        invalidate()
    }

    fun resume() {
        if (running) return
        running = true
        postDelayed(step, FRAME_MS)
    }

    fun pause() {
        running = false
        removeCallbacks(step)
    }

    fun release() {
        pause()
        bitmap?.recycle()
        bitmap = null
    }

    /** The picture's left edge: the view's width minus the distance moved, wrapping round. */
    fun imageLeft(): Float {
        val image = bitmap ?: return width.toFloat()
        val travel = width + image.width
        if (travel <= 0) return 0f
        return width - (offset % travel)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.BLACK)
        val image = bitmap ?: return
        canvas.drawBitmap(image, imageLeft(), (height - image.height) / 2f, null)
    }

    companion object {
        private const val STEP_PX = 8f
        private const val FRAME_MS = 16L
    }
}
