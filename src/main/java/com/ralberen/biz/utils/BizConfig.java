package com.ralberen.biz.utils;

import com.cyralin.llibrary.utils.AppUtils;

/** Business switches of the keyboard. */
public class BizConfig {

    /** Cloud input sends typed pinyin to the server, so it is on only once privacy is agreed. */
    public static boolean isCloudInputEnabled() {
        return AppUtils.isPrivacyAgreed();
    }
}
