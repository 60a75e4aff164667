package com.ralberen.keyboard;

/**
 * Features that this build of the keyboard offers.
 */
public class FeatureSwitch {

    /**
     * The geek mode settings (GeekMiYuAct) are not declared in this build's manifest, so its
     * display choices stay at their defaults.
     */
    private static final boolean GEEK_SUPPORTED = false;

    public static boolean isGeekSupported() {
        return GEEK_SUPPORTED;
    }
}
