package com.ralberen.keyboard.util;

import android.content.Context;

import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.usercenter.FeedbackMiYuAct;

/**
 * Opens the app's pages named by a push or an unlock prompt: the home screen's tabs (the tab and
 * page numbers of {@link SettingMiYuAct#startDirectSettingActivity}) and the membership page of an
 * entrance code.
 */
public class NavigationHelper {

    /** The membership page for the entrance code (a FromConstants code). */
    public static void navigate(Context context, String entrance) {
        WebBaseMiYuAct.start(context, entrance);
    }

    public static void openSkin(Context context) {
        SettingMiYuAct.startDirectSettingActivity(context, 8, 1, -1, "");
    }

    public static void openEmoji(Context context) {
        SettingMiYuAct.startDirectSettingActivity(context, 8, 0, -1, "");
    }

    public static void openFont(Context context) {
        SettingMiYuAct.startDirectSettingActivity(context, 8, 2, -1, "");
    }

    public static void openTheme(Context context) {
        SettingMiYuAct.startDirectSettingActivity(context, 8, -1, "");
    }

    public static void openGameCenter(Context context) {
        SettingMiYuAct.startDirectSettingActivity(context, 9, -1, "");
    }

    public static void openVip(Context context) {
        WebBaseMiYuAct.start(context, "");
    }

    /** The feedback screen. */
    public static void openFeedback(Context context) {
        FeedbackMiYuAct.startActivity(context);
    }
}
