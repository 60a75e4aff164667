/*
 * Builds a bottom-anchored dialog as wide as the screen that lists playback speeds. Picking a row
 * stores its index in the video player manager and closes the dialog. create() must run before
 * show(), because it builds the dialog, the adapter and the listeners. After dismiss() the dialog
 * field is null, so show() and dismiss() do nothing until create() runs again. Every way of
 * closing the dialog goes through its dismiss listener, which forwards to any listener the caller
 * set.
 */
package com.ralberen.keyboard.core

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralberen.biz.R
import com.cyralin.llibrary.utils.ScreenUtils

/**
 * 播放器配置
 */
class AudioSpeedDialog : Dialog {

    private constructor(context: Context, theme: Int) : super(context, theme)

    private constructor(context: Context) : super(context)

    /**
     * Holds the dialog it builds and is also the click listener for the cancel icon.
     */
    class Builder constructor(private val context: Context) : View.OnClickListener {

        /**
         * 播放速度数组
         */
        var speedsStr = arrayListOf("0.5×", "1.0× 正常", "1.25×", "1.5×", "1.75×", "2.0×")

        private var recyclerViewSpeed: RecyclerView? = null

        var speedAdapter: AudioSpeedAdapter? = null

        // Speed index that was active when create() ran; a tap on that same row does not write the
        // index again.
        var curPostion:Int = 0

        // Null before create() and again after a successful dismiss().
        private var dialog: AudioSpeedDialog? = null
        var dismissListener: DialogInterface.OnDismissListener? = null

        fun create(): Builder {

            dialog = AudioSpeedDialog(context, R.style.dialog_bottom_style)
            val contentView = LayoutInflater.from(context).inflate(com.ralberen.keyboard.R.layout.dialog_audio_speed, null)
            // The same width goes to the content params and to the window layout, so the sheet
            // spans the full screen width.
            val screenWidth = ScreenUtils.getScreenWidth()
            dialog?.setContentView(
                contentView, ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
            val window = dialog?.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)
            // The non-null assertion throws if the inflated layout has no view with this id.
            contentView.findViewById<View>(com.ralberen.keyboard.R.id.iv_cancel)!!.setOnClickListener(this)
            recyclerViewSpeed = contentView.findViewById(com.ralberen.keyboard.R.id.recycler_view_speed)

            speedAdapter = AudioSpeedAdapter()
            recyclerViewSpeed?.layoutManager = LinearLayoutManager(context)
            recyclerViewSpeed?.adapter = speedAdapter

            dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    // The field is read when the dialog closes, so setOnDismissListener works
                    // whether it is called before or after create().
                    if (dismissListener != null) {
                        // This passes the DialogInterface given, since dismiss() may already
                        // have set the builder's dialog field to null.
                        dismissListener!!.onDismiss(di)
                    }
                    dispose()
                }
            })
            curPostion = VideoPlayerManager.getInstance().speedIndex
            speedAdapter?.setSelectedPosition(curPostion)
            speedAdapter?.setNewData(speedsStr)
            speedAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // If curPostion is 1 and row 1 is tapped, the speed is left unchanged but the
                    // dialog still closes.
                    if(position != curPostion){
                        VideoPlayerManager.getInstance().setSpeedIndex(position)
                    }
                    dismiss()
                }
            })
            return this
        }

        // Returns the builder so calls can be chained, for example with create().
        fun setOnDismissListener(l: DialogInterface.OnDismissListener): Builder {
            dismissListener = l
            return this
        }


        override fun onClick(v: View?) {
            if (v != null) {
                when (v.id) {
                    com.ralberen.keyboard.R.id.iv_cancel -> dismiss()
                }
            }
        }

        fun dismiss() {
            try {
                if (dialog != null) {
                    // If dismiss throws, the exception is printed and the field keeps its dialog.
                    dialog!!.dismiss()
                    dialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun show() {
            try {
                if (dialog != null) {
                    dialog!!.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        private fun dispose() {

        }

    }
}
