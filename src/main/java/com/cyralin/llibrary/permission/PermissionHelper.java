/*
 * Several entry points all show the same confirm dialog with the caller's message. Its OK button
 * dismisses the dialog and opens this app's details page in the system settings, where a denied
 * permission can be turned on. The cancel button is given no listener here.
 */
package com.cyralin.llibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cyralin.novellibrary.R;

/**
 * 权限被拒后的提示：说明缺少的权限，确认后打开本应用的系统设置页（在那里开启权限）。
 */
public class PermissionHelper {

    public static void showDenied(Context context, String message) {
        showSettingsDialog(context, message);
    }

    public static void showDeniedDialog(Context context, String message) {
        showSettingsDialog(context, message);
    }

    public static void showDeniedMessage(Context context, String message) {
        showSettingsDialog(context, message);
    }

    public static void showSettingsDialog(final Context context, String message) {
        // A null context or a finishing Activity gets no dialog, because there would be no live
        // window to attach it to.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new CustomDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new CustomDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialog dialog) {
                        dialog.dismiss();
                        openAppSettings(context);
                    }
                })
                .show();
    }

    private static void openAppSettings(Context context) {
        // The uri package:<this app's package name> tells the settings screen which app's details
        // to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so with it the settings page can also open from a service or
        // application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
