/*
 * Routes a login by type: type 2 goes to WeChatLoginManager, and every other type, not only 3,
 * goes to QqHelper obtained with the activity.
 */
package com.ralberen.keyboard.core;

import android.app.Activity;

/** Logs in through WeChat (type 2) or QQ (type 3). */
public class ThirdLoginManager {

    private static final ThirdLoginManager INSTANCE = new ThirdLoginManager();

    public static ThirdLoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, int type, ThirdLoginCallback callback) {
        if (type == 2) {
            WeChatLoginManager.getInstance().login(callback);
        } else {
            QqHelper.getInstance(activity).login(callback);
        }
    }
}
