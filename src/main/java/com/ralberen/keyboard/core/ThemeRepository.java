package com.ralberen.keyboard.core;

import android.text.TextUtils;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.theme.CustomTheme;
import com.ralberen.keyboard.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The themes the app knows: the built-in ones, the theme packages on disk (downloaded or made in
 * the editor, CustomTheme's folders) and the server's lists by category. Applying one makes it the
 * keyboard's theme.
 */
public final class ThemeRepository {

    /** EventBroadcaster type of "a theme was applied" (data: its signature). */
    public static final int EVENT_THEME_APPLIED = 5;

    private static final List<CustomThemeEntity> BUILT_IN = new ArrayList<>();
    private static final Map<String, List<CustomThemeEntity>> ONLINE = new HashMap<>();

    static {
        BUILT_IN.add(new CustomThemeEntity("默认", ThemeManager.BUILT_IN_DEFAULT, true, "thumb_cn_9key_def_theme"));
        BUILT_IN.add(new CustomThemeEntity("Google", ThemeManager.BUILT_IN_GOOGLE, true, "thumb_cn_9key_google_theme"));
    }

    private ThemeRepository() {
    }

    /** Built-in themes, then the packages on disk. */
    public static List<CustomThemeEntity> getLocalThemes() {
        List<CustomThemeEntity> themes = new ArrayList<>(BUILT_IN);
        themes.addAll(getDownloadedThemes());
        return themes;
    }

    /** The theme packages on disk ("my skins"), newest first. */
    public static List<CustomThemeEntity> getDownloadedThemes() {
        List<CustomThemeEntity> themes = new ArrayList<>();
        File[] dirs = new File(AppContext.context.getFilesDir(), CustomTheme.THEMES_DIR).listFiles();
        if (dirs == null) {
            return themes;
        }
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File dir : dirs) {
            String signature = dir.getName();
            if (!dir.isDirectory() || ThemeManager.BUILT_IN_GAME.equals(signature)) {
                continue;
            }
            CustomThemeEntity online = findOnline(signature);
            themes.add(online != null ? online : new CustomThemeEntity(signature, signature, false, null));
        }
        return themes;
    }

    /** The server's themes of a category (null: all), as the last list request left them. */
    public static List<CustomThemeEntity> getThemesByCategory(String category) {
        List<CustomThemeEntity> themes = ONLINE.get(category);
        return themes == null ? new ArrayList<CustomThemeEntity>() : new ArrayList<>(themes);
    }

    /** Keeps a list that the server returned for a category. */
    public static void saveThemesOfCategory(String category, List<CustomThemeEntity> themes) {
        ONLINE.put(category, new ArrayList<>(themes));
    }

    /** A server theme with this signature, else null. */
    public static CustomThemeEntity findBySignature(String signature) {
        return findOnline(signature);
    }

    /** The local or server theme with this signature, else the default theme. */
    public static CustomThemeEntity findTheme(String signature) {
        for (CustomThemeEntity theme : getLocalThemes()) {
            if (TextUtils.equals(theme.getSignature(), signature)) {
                return theme;
            }
        }
        CustomThemeEntity online = findOnline(signature);
        return online != null ? online : BUILT_IN.get(0);
    }

    /** Makes the theme the keyboard's theme and tells the screens. */
    public static void applyTheme(CustomThemeEntity theme) {
        ThemeManager.applyTheme(theme.getSignature());
        EventBroadcaster.getInstance().postEvent(EVENT_THEME_APPLIED, theme.getSignature());
    }

    private static CustomThemeEntity findOnline(String signature) {
        for (List<CustomThemeEntity> themes : ONLINE.values()) {
            for (CustomThemeEntity theme : themes) {
                if (TextUtils.equals(theme.getSignature(), signature)) {
                    return theme;
                }
            }
        }
        return null;
    }
}
