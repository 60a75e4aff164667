/*
 * Logs each upload progress percentage reported by the avatar upload request at error level.
 */
package com.ralberen.keyboard.avatar.activity

import android.util.Log
import com.ralberen.keyboard.network.protocol.AbstractProtocol

object SaveProgressListener : AbstractProtocol.ProgressListener {
    override fun onProgressChanged(percent: Int) {
        Log.e("xyz", "saveAvatar: progress = $percent")
    }
}
