package com.ralberen.keyboard.core;

import android.graphics.Typeface;

import java.io.File;
import java.util.Locale;

/**
 * <Pre>
 * 键盘字体: the typeface that keyboard, candidates and panels draw with. An installed font file
 * (see {@link #installFont}) takes the place of the system typeface while the user is logged in.
 * </Pre>
 */
public class FontUtils {
    private static String fontPath;
    private static Typeface fontTypeface;
    private static boolean loggedIn;

    /**
     * Makes the font file the keyboard's font; a file that is no font leaves the font as it was.
     */
    public static void installFont(File src) {
        try {
            Typeface typeface = Typeface.createFromFile(src);
            fontPath = src.getAbsolutePath();
            fontTypeface = typeface;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The installed font is applied only while logged in; logging out returns to the system one.
     */
    public static void onLoginStateChanged(boolean isLogin) {
        loggedIn = isLogin;
    }

    /** The installed font, or null when there is none in use. */
    public static Typeface getCustomTypeface() {
        return loggedIn ? fontTypeface : null;
    }

    public static boolean isCustomFont() {
        return getCustomTypeface() != null;
    }

    /**
     * True once the installed font's file is gone: the font is then dropped, and callers apply
     * the typeface anew (and the font may be fetched again).
     */
    public static boolean needsDownload() {
        if (fontPath != null && !new File(fontPath).exists()) {
            fontPath = null;
            fontTypeface = null;
            return true;
        }
        return false;
    }

    public static Typeface getTypeface() {
        return getTypeface(false, false, true);
    }

    public static Typeface getTypeface(boolean bold) {
        return getTypeface(bold, false, true);
    }

    /**
     * The installed font (when useCustom and there is one) or the system font, in the style asked.
     */
    public static Typeface getTypeface(boolean bold, boolean italic, boolean useCustom) {
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        Typeface custom = useCustom ? getCustomTypeface() : null;
        if (custom != null) {
            return style == Typeface.NORMAL ? custom : Typeface.create(custom, style);
        }
        return Typeface.defaultFromStyle(style);
    }

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getDefaultTypeface(boolean bold) {
        return bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
