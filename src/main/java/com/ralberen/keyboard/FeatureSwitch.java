package com.ralberen.keyboard;

/**
 * Features that this build of the keyboard offers.
 */
public class FeatureSwitch {

    /**
     * The geek mode settings (GeekMiYuAct) are in this build, so its display choices (the emoji
     * display style) apply.
     */
    private static final boolean GEEK_SUPPORTED = true;

    public static boolean isGeekSupported() {
        return GEEK_SUPPORTED;
    }
}
