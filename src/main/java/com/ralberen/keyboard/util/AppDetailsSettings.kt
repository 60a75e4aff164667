package com.ralberen.keyboard.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system's permission editor of this app: its "app details" settings page, where the
 * user grants or takes back permissions.
 */
object AppDetailsSettings {

    @JvmStatic
    fun openPermissionEditor(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}
