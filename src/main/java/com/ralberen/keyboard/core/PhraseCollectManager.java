/*
 * Keeps an ordered theme list under one preference key; every change reads the whole list, edits
 * it and writes it back as JSON. getLocalThemes parses a new list on each call, so callers may
 * change what they get without touching the stored list. getLocalThemes and the changing methods
 * are synchronized on the singleton, so one read-modify-write does not interleave with another.
 */
package com.ralberen.keyboard.core;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralberen.keyboard.bean.PhraseThemeBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <Pre>
 * 我的话术: the phrase themes the user added, most recently added or used first, kept as JSON in
 * the shared preferences.
 * </Pre>
 */
public class PhraseCollectManager {
    private static final String KEY_THEMES = "Main_phrase_collect_themes";
    private static final PhraseCollectManager instance = new PhraseCollectManager();
    private final Gson gson = new Gson();

    public static PhraseCollectManager getInstance() {
        return instance;
    }

    /** The added themes, most recent first. */
    public synchronized List<PhraseThemeBean> getLocalThemes() {
        String json = CacheHelper.getProcessString(ContextUtils.getContext(), KEY_THEMES, "");
        // A missing or empty value, or JSON that parses to null, yields a new empty list instead
        // of null.
        List<PhraseThemeBean> themes = json == null || json.isEmpty() ? null
                : gson.<List<PhraseThemeBean>>fromJson(json, new TypeToken<List<PhraseThemeBean>>() {
                }.getType());
        return themes != null ? themes : new ArrayList<PhraseThemeBean>();
    }

    public List<String> getLocalThemeIds() {
        List<String> ids = new ArrayList<>();
        for (PhraseThemeBean theme : getLocalThemes()) {
            ids.add(theme.id);
        }
        return ids;
    }

    public boolean isThemeAdded(String id) {
        // A null id is never stored, since addTheme ignores themes without an id.
        return id != null && getLocalThemeIds().contains(id);
    }

    /** Adds the theme in front; a theme added before only moves to the front. */
    public synchronized void addTheme(PhraseThemeBean theme) {
        if (theme == null || theme.id == null) {
            return;
        }
        List<PhraseThemeBean> themes = getLocalThemes();
        // Removing by id first keeps ids unique, and the passed object replaces the stored one:
        // adding A to [B, A, C] gives [A, B, C].
        remove(themes, theme.id);
        themes.add(0, theme);
        save(themes);
    }

    /** A phrase of the theme was sent: an added theme moves to the front. */
    public synchronized void recordPhrase(String themeId) {
        List<PhraseThemeBean> themes = getLocalThemes();
        PhraseThemeBean used = remove(themes, themeId);
        // An id that is not in the list changes and writes nothing, so sending a phrase never adds
        // a theme.
        if (used != null) {
            themes.add(0, used);
            save(themes);
        }
    }

    public synchronized void deletePhrases(List<PhraseThemeBean> deleted) {
        List<PhraseThemeBean> themes = getLocalThemes();
        for (PhraseThemeBean theme : deleted) {
            // Only the first entry with each id is removed; ids that are not present are ignored,
            // and the list is written even when nothing changed.
            remove(themes, theme.id);
        }
        save(themes);
    }

    private static PhraseThemeBean remove(List<PhraseThemeBean> themes, String id) {
        for (Iterator<PhraseThemeBean> it = themes.iterator(); it.hasNext(); ) {
            PhraseThemeBean theme = it.next();
            if (theme.id != null && theme.id.equals(id)) {
                it.remove();
                return theme;
            }
        }
        return null;
    }

    private void save(List<PhraseThemeBean> themes) {
        CacheHelper.putProcessString(ContextUtils.getContext(), KEY_THEMES, gson.toJson(themes));
    }
}
