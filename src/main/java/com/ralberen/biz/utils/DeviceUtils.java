package com.ralberen.biz.utils;

import android.os.Build;

import com.cyralin.llibrary.utils.AppUtils;

/**
 * The device model, and the consent state under the names the onboarding screens read it by.
 */
public class DeviceUtils {

    /** The user agreed to the privacy policy (the one stored state of {@link AppUtils#isPrivacyAgreed}). */
    public static boolean isPrivacyAccepted() {
        return AppUtils.isPrivacyAgreed();
    }

    /**
     * The keyboard-selection page asks this where the consent page asks {@link #isPrivacyAccepted}:
     * the home screen opens on its default tab only after consent.
     */
    public static boolean isSupportedDevice() {
        return isPrivacyAccepted();
    }

    /** The system is older than Android 5.0 (API 21): the keyboard shows no input view there. */
    public static boolean isLowApiVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return getModel();
    }
}
