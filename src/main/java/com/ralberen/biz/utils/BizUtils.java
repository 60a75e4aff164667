package com.ralberen.biz.utils;

import android.content.Context;
import android.provider.Settings;

import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Gates of the business features and helpers of their logs. The features that talk to the server
 * (cloud query, clipboard popup, GIFs, guide, location) run only after the privacy consent.
 */
public class BizUtils {

    /** A tap that opens a screen: false within 500 ms of the last accepted one. */
    public static boolean isClickAllowed() {
        return !ClickUtils.isFastClick();
    }

    public static boolean isFeatureEnabled() {
        return AppUtils.isPrivacyAgreed();
    }

    /** GIFs (searched on the server) are held back until the privacy consent. */
    public static boolean isGifRestricted() {
        return !AppUtils.isPrivacyAgreed();
    }

    public static boolean isGuideEnabled(Context context) {
        return AppUtils.isPrivacyAgreed();
    }

    public static boolean isLocationEnabled() {
        return AppUtils.isPrivacyAgreed();
    }

    /** The user joined the user experience plan. */
    public static boolean isTrial() {
        return CacheHelper.getBoolean(ContextUtils.getContext(), "Main_has_agree_user_experience", false);
    }

    /** The device's identifier for the logs. */
    public static String getIdentifier() {
        Context context = ContextUtils.getContext();
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A log field, URL-encoded; null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
