package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard's input languages and which one is in use: the languages chosen in the settings
 * ({@code selected_languages}, comma separated; Chinese and English when none is chosen), the
 * current one ({@code input_language}), cycled by the language key.
 */
public class CandidateHandler {

    /** The languages of the engine, used when the settings choose none. */
    private static final String[] DEFAULT_LANGUAGES = {"zh_CN", "en"};

    private SharedPreferences prefs;
    private final List<String> languages = new ArrayList<String>();
    private int current;
    private Locale systemLocale = Locale.getDefault();

    /** {@code context}: the keyboard service that the languages belong to. */
    public CandidateHandler(Context context) {
    }

    /** Reads the chosen languages and the current one from {@code prefs}. */
    public void load(SharedPreferences prefs) {
        this.prefs = prefs;
        languages.clear();
        String selected = prefs.getString(SettingsStore.KEY_SELECTED_LANGUAGES, "");
        if (!TextUtils.isEmpty(selected)) {
            for (String language : selected.split(",")) {
                if (language.trim().length() > 0) {
                    languages.add(language.trim());
                }
            }
        }
        if (languages.isEmpty()) {
            for (String language : DEFAULT_LANGUAGES) {
                languages.add(language);
            }
        }
        String input = prefs.getString(SettingsStore.KEY_INPUT_LANGUAGE, "");
        int index = languages.indexOf(input);
        current = index >= 0 ? index : 0;
    }

    /** Keeps {@code prefs} for {@link #persist()} without reading them. */
    public void setPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The system's locale changed. */
    public void setLocale(Locale locale) {
        systemLocale = locale;
    }

    /** The current input language, e.g. "zh_CN" or "en". */
    public String getLanguage() {
        return languages.isEmpty() ? systemLocale.toString() : languages.get(current);
    }

    public Locale getLocale() {
        String language = getLanguage();
        String[] parts = language.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The engine's search mode for the current language: QWERTY pinyin for Chinese, else Latin. */
    public int getMode() {
        return getLanguage().startsWith("zh") ? Engine.MODE_TWO : Engine.MODE_FOUR;
    }

    /** The current language's name in that language, e.g. "中文" or "English". */
    public String getText() {
        Locale locale = getLocale();
        return locale.getDisplayLanguage(locale);
    }

    public int getCount() {
        return languages.size();
    }

    public int indexOf(String language) {
        return languages.indexOf(language);
    }

    public void select(int index) {
        current = index;
    }

    public void next() {
        if (!languages.isEmpty()) {
            current = (current + 1) % languages.size();
        }
    }

    public void previous() {
        if (!languages.isEmpty()) {
            current = (current - 1 + languages.size()) % languages.size();
        }
    }

    /** Back to the first language. */
    public void reset() {
        current = 0;
    }

    /** Saves the current language as {@code input_language}. */
    public void persist() {
        if (prefs != null) {
            prefs.edit().putString(SettingsStore.KEY_INPUT_LANGUAGE, getLanguage()).apply();
        }
    }
}
