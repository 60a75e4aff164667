/*
 * Small static helpers: null-or-empty tests for text, collections, maps and arrays, lenient number
 * parsing that turns bad input into 0, resource lookups through ContextUtils, character checks on
 * user words, and a clipboard copy. Only reportWord keeps state, by overwriting
 * Constants.mExceptionText.
 */
package com.cyralin.llibrary.utils.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.cyralin.llibrary.constant.Constants;
import com.cyralin.llibrary.utils.ContextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串、集合判空，数字解析，以及按资源 id 取字符串/颜色/尺寸。
 */
public class StringUtils {

    private static final String TAG = "StringUtils";
    /**
     * Eleven digits starting with 1 and nothing else: "13800138000" matches, while
     * "+8613800138000" or a ten-digit number does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyList(List<?> list) {
        return isListEmpty(list);
    }

    public static boolean isCollectionEmpty(Collection<?> c) {
        return isEmpty(c);
    }

    public static String getString(int resId) {
        return ContextUtils.getResources().getString(resId);
    }

    public static String getResourcesString(int resId) {
        return getString(resId);
    }

    public static int getColor(int resId) {
        return ContextUtils.getResources().getColor(resId);
    }

    public static float getDimension(int resId) {
        return ContextUtils.getResources().getDimension(resId);
    }

    /**
     * 转 int；空串、null 或非法数字为 0。
     */
    public static int toInt(String s) {
        return toInt(s, 0);
    }

    private static int toInt(String s, int def) {
        if (isEmpty(s)) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42; "4.2" and values past the
            // int range, such as "3000000000", throw and become the default.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String s) {
        return toInt(s);
    }

    public static int toIntSafe(String s) {
        return toInt(s);
    }

    /**
     * 转 long；空串、null 或非法数字为 0。
     */
    public static long toLong(String s) {
        if (isEmpty(s)) {
            return 0L;
        }
        try {
            // Same trim-then-parse rule as toInt over the long range; "12a" gives 0.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 转 float；空串、null 或非法数字为 0。
     */
    public static float parseFloat(String s) {
        if (isEmpty(s)) {
            return 0f;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" (1000.0) and "NaN".
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * 金额等数字串转数字。非法数字抛出 NumberFormatException（调用方自行兜底）。
     */
    public static float parseNumber(String s) {
        // There is no empty check here: null throws NullPointerException from trim and "" throws
        // NumberFormatException.
        return Float.parseFloat(s.trim());
    }

    /**
     * 百分比文字，如 45.6 得 "45%"。
     */
    public static String formatProgress(float percent) {
        // The cast truncates toward zero, so 99.9 gives "99%" and -0.5 gives "0%"; %% writes the
        // literal percent sign and Locale.US keeps ASCII digits.
        return String.format(Locale.US, "%d%%", (int) percent);
    }

    public static boolean isMobileNumber(String phone) {
        // Trimmed before matching, so a number with surrounding spaces still counts.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * 非空且每个字符都是汉字。
     */
    public static boolean isChinese(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Tested per UTF-16 char: Han characters outside the Basic Multilingual Plane arrive
            // as surrogate halves whose script is UNKNOWN, so they fail, as do Chinese punctuation
            // such as "，" (script COMMON) and digits.
            if (Character.UnicodeScript.of(s.charAt(i)) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }

    /**
     * 可以拿去搜索：至少含一个文字（汉字或字母），只有数字、符号、空白的不算。
     */
    public static boolean isSearchable(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isLetter covers letters of every script, so "123abc" and "价格9" pass while
            // "123!?" fails.
            if (Character.isLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户词的标记：1 表示词里有异常字符（替换符或控制字符，多为乱码），否则 0。
     */
    public static int getWordFlag(String word) {
        if (word == null) {
            return 0;
        }
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            // ISO control covers U+0000–U+001F and U+007F–U+009F, so a tab or newline inside a
            // word also marks it 1; null and "" give 0.
            if (c == '\uFFFD' || Character.isISOControl(c)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 记下异常用户词（{@link Constants#mExceptionText}）并写日志。
     */
    public static void reportWord(String word) {
        // Only the latest reported word is kept; each call replaces the one before.
        Constants.mExceptionText = word;
        Log.w(TAG, "exception user word: " + word);
    }

    /**
     * 复制到剪贴板，成功返回 true。
     */
    public static boolean copyText(Context context, String text) {
        if (context == null || text == null) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        // The clip carries the fixed label "text"; true is returned once the clip is handed over,
        // without reading it back.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }
}
