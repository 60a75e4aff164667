/*
 * Permission result callback whose grant and denial handlers both do nothing.
 */
package com.ralberen.keyboard.manage

import com.cyralin.llibrary.permission.PermissionResultCallback

class VoicePermissionCallback : PermissionResultCallback {
    override fun onGranted() {

    }

    override fun onDenied() {

    }
}
