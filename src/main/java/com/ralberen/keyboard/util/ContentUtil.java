package com.ralberen.keyboard.util;

/** Cleans the text of a custom word or phrase and tells its kind. */
public class ContentUtil {

    /** A word of letters, digits and ASCII signs only (typed on the English keyboard). */
    public static final int TYPE_ENGLISH = 1;
    /** A word with Chinese or other characters. */
    public static final int TYPE_CHINESE = 0;

    /** The text without control characters, line breaks and tabs, trimmed. */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /** The text with each run of white space made one space, trimmed. */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s+", " ").trim();
    }

    public static int getType(String text) {
        if (text == null) {
            return TYPE_CHINESE;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 127) {
                return TYPE_CHINESE;
            }
        }
        return TYPE_ENGLISH;
    }
}
