package com.ralberen.keyboard.latinime;

/**
 * The keyboard's size limits and default sizes: minimum key and candidate sizes in dp, and the
 * default heights as percents of the screen height (portrait and landscape).
 */
public class KeyBoardConfigConstants {

    /** A key row's least height in dp (the keyboard has four rows). */
    public static float getKeyboardKeyHeightLimitedMin() {
        return 36.0F;
    }

    /** The candidate bar's least height in dp. */
    public static float getCandidateViewHeightLimitedMin() {
        return 32.0F;
    }

    /** A key's least width in dp in portrait (five keys are the least width of the keyboard). */
    public static float getKeyboardKeyWidthLimitedMin() {
        return 48.0F;
    }

    public static float getKeyboardKeyWidthLimitedMinLandscape() {
        return 56.0F;
    }

    public static float getDefaultPortraitCandidateViewHeightPercent() {
        return 6.5F;
    }

    public static float getDefaultLandscapeCandidateViewHeightPercent() {
        return 10.0F;
    }

    public static float getDefaultPortraitKeyboardViewHeightPercent() {
        return 32.0F;
    }

    public static float getDefaultLandscapeKeyboardViewHeightPercent() {
        return 48.0F;
    }

    /** The height the keyboard has when the user makes it lowest. */
    public static float getDefaultPortraitKeyboardViewDownMaxHeightPercent() {
        return 26.0F;
    }

    public static float getDefaultLandscapeKeyboardViewDownMaxHeightPercent() {
        return 40.0F;
    }

    /** The height the keyboard has when the user makes it highest. */
    public static float getDefaultPortraitKeyboardViewUpMaxHeightPercent() {
        return 42.0F;
    }

    public static float getDefaultLandscapeKeyboardViewUpMaxHeightPercent() {
        return 60.0F;
    }
}
