package com.ralberen.keyboard;

import android.content.Context;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.core.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The preset words: words the pinyin engine's dictionary lacks (brand and English words typed
 * by their letters, e.g. "weixin" → "WeChat"), offered next to the engine's candidates. They are
 * built in, and the file {@code preset_words.dat} in the app's files may add more, one a line:
 * {@code pinyin<TAB>word[<TAB>traditional form]}. The data has a version; the keyboard resets
 * the user data when it changes.
 */
public class PresetDataVersion {

    /** The version of the built-in data. */
    private static final int VERSION = 1;

    public static final String FILE_NAME = "preset_words.dat";

    private static final String[][] BUILT_IN = {
        {"ok", "OK"},
        {"wifi", "WiFi"},
        {"app", "APP"},
        {"iphone", "iPhone"},
        {"ipad", "iPad"},
        {"email", "Email"},
        {"qq", "QQ"},
        {"weixin", "WeChat"},
        {"vip", "VIP"},
        {"diy", "DIY"},
        {"ktv", "KTV"},
        {"pk", "PK"},
        {"bug", "bug"},
        {"emoji", "emoji"},
        {"hi", "Hi"},
        {"hello", "Hello"},
        {"bye", "Bye"},
        {"thanks", "Thanks"},
        {"sorry", "Sorry"},
        {"yes", "Yes"},
    };

    private static final Map<String, List<String>> words = new LinkedHashMap<String, List<String>>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, String> traditional = new HashMap<String, String>();
    private static boolean loaded;

    /** Loads the preset words (once). */
    public static synchronized void check() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (String[] entry : BUILT_IN) {
            put(entry[0], entry[1], null);
        }
        Context context = ContextUtils.getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        for (String line : FileUtils.readLines(file)) {
            String[] fields = line.split("\t");
            if (fields.length >= 2 && fields[0].length() > 0 && fields[1].length() > 0) {
                put(fields[0], fields[1], fields.length > 2 ? fields[2] : null);
            }
        }
    }

    private static void put(String pinyin, String word, String traditionalForm) {
        String key = key(pinyin);
        List<String> list = words.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            words.put(key, list);
        }
        if (!list.contains(word)) {
            list.add(word);
        }
        codes.put(word, key);
        if (traditionalForm != null && traditionalForm.length() > 0) {
            traditional.put(word, traditionalForm);
        }
    }

    /** The pinyin as the table keys it: lower case, without separators. */
    private static String key(String pinyin) {
        return pinyin.toLowerCase().replaceAll("['\\s]", "");
    }

    public static int getVersion() {
        return VERSION;
    }

    /**
     * The preset words of the pinyin: of exactly that pinyin ({@code exact}), or of every pinyin
     * that begins with it; null when there are none.
     */
    public static synchronized String[] lookup(String pinyin, boolean exact) {
        if (pinyin == null) {
            return null;
        }
        check();
        String key = key(pinyin);
        if (key.length() == 0) {
            return null;
        }
        List<String> found = new ArrayList<String>();
        if (exact) {
            List<String> list = words.get(key);
            if (list != null) {
                found.addAll(list);
            }
        } else {
            for (Map.Entry<String, List<String>> entry : words.entrySet()) {
                if (entry.getKey().startsWith(key)) {
                    for (String word : entry.getValue()) {
                        if (!found.contains(word)) {
                            found.add(word);
                        }
                    }
                }
            }
        }
        return found.isEmpty() ? null : found.toArray(new String[0]);
    }

    /** The preset words for the pinyin shown on the bar ({@link #lookup}). */
    public static String[] splitPinyin(String pinyin, boolean exact) {
        return lookup(pinyin, exact);
    }

    /** The traditional form of a preset word, or null. */
    public static synchronized String getTraditional(String word) {
        check();
        return traditional.get(word);
    }

    /** The pinyin of a preset word, or null when it is none. */
    public static synchronized String lookupPinyinCode(String word) {
        check();
        return codes.get(word);
    }

    /** The pinyin code of a preset word, or null. */
    public String encode(String word) {
        return lookupPinyinCode(word);
    }
}
