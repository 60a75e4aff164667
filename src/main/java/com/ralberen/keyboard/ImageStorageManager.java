package com.ralberen.keyboard;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <Pre>
 * The local expression store: the liked images (我喜欢的表情), the user's own collections
 * (我的合集, ids made by nextId) and the packs added from the market (添加的合集), each kept in
 * its order as JSON in the shared preferences.
 * </Pre>
 */
public class ImageStorageManager {
    private static final String KEY_LIKES = "Main_image_likes";
    private static final String KEY_MY_COLLECTIONS = "Main_image_my_collections";
    private static final String KEY_ADDED_THEMES = "Main_image_added_themes";
    private static final String KEY_NEXT_ID = "Main_image_collection_next_id";
    /** Ids of the user's own collections start with this; the market's packs have server ids. */
    private static final String MY_ID_PREFIX = "my_";
    private static final Type EMOJI_LIST = new TypeToken<List<EmojiBean>>() {
    }.getType();
    private static final Type THEME_LIST = new TypeToken<List<EmojiCategoryBean.ThemeBean>>() {
    }.getType();
    private static final ImageStorageManager instance = new ImageStorageManager();
    private final Gson gson = new Gson();

    public static ImageStorageManager getInstance() {
        return instance;
    }

    // ---- likes ----

    /** The liked images, the latest first. */
    public synchronized List<EmojiBean> getFavoriteEmojis() {
        List<EmojiBean> likes = load(KEY_LIKES, EMOJI_LIST);
        return likes != null ? likes : new ArrayList<EmojiBean>();
    }

    public List<EmojiBean> getEmojiList() {
        return getFavoriteEmojis();
    }

    public boolean isLike(String image) {
        return image != null && indexOfImage(getFavoriteEmojis(), image) >= 0;
    }

    /** Likes the image in front; an image liked before is not listed twice. */
    public synchronized void addLike(EmojiBean emoji) {
        if (emoji == null || emoji.image == null) {
            return;
        }
        List<EmojiBean> likes = getFavoriteEmojis();
        removeImage(likes, emoji.image);
        likes.add(0, emoji);
        save(KEY_LIKES, likes);
    }

    public synchronized void removeLike(String image) {
        List<EmojiBean> likes = getFavoriteEmojis();
        if (removeImage(likes, image)) {
            save(KEY_LIKES, likes);
        }
    }

    /** Deletes the image from the likes (the likes page's delete). */
    public void deleteImage(String image) {
        removeLike(image);
    }

    // ---- collections and added packs ----

    /** A new id for a collection of the user's own. */
    public synchronized String nextId() {
        int next = CacheHelper.getProcessInt(ContextUtils.getContext(), KEY_NEXT_ID, 1);
        CacheHelper.putProcessInt(ContextUtils.getContext(), KEY_NEXT_ID, next + 1);
        return MY_ID_PREFIX + next;
    }

    /** The user's own collections, in the order the user gave them. */
    public synchronized List<EmojiCategoryBean.ThemeBean> getMyCollections() {
        return loadThemes(KEY_MY_COLLECTIONS);
    }

    /** The packs added from the market, in the order the user gave them. */
    public synchronized List<EmojiCategoryBean.ThemeBean> getAddedCollections() {
        return loadThemes(KEY_ADDED_THEMES);
    }

    /** The collections an image can be put into: the user's own. */
    public List<EmojiCategoryBean.ThemeBean> getThemes() {
        return getMyCollections();
    }

    public List<EmojiCategoryBean.ThemeBean> getThemeBeans() {
        return getMyCollections();
    }

    public List<EmojiCategoryBean.ThemeBean> getThirdBeans() {
        return getAddedCollections();
    }

    /** The stored collection or pack with this id, or null. */
    public synchronized EmojiCategoryBean.ThemeBean getTheme(String id) {
        List<EmojiCategoryBean.ThemeBean> themes = getMyCollections();
        int index = indexOfTheme(themes, id);
        if (index >= 0) {
            return themes.get(index);
        }
        themes = getAddedCollections();
        index = indexOfTheme(themes, id);
        return index >= 0 ? themes.get(index) : null;
    }

    public boolean isThemeAdded(String id) {
        return id != null && getTheme(id) != null;
    }

    public boolean hasTheme(String id) {
        return isThemeAdded(id);
    }

    /** 0: not stored; 1: stored without its images; 2: stored with its images. */
    public int getThemeStatus(String id) {
        EmojiCategoryBean.ThemeBean theme = id == null ? null : getTheme(id);
        if (theme == null) {
            return 0;
        }
        return theme.emojis != null && !theme.emojis.isEmpty() ? 2 : 1;
    }

    /** Stores a new collection or pack at the end of its list; one stored before is replaced in place. */
    public synchronized void addTheme(EmojiCategoryBean.ThemeBean theme) {
        storeTheme(theme, true);
    }

    /** Writes back a stored collection or pack (e.g. with its images loaded); one not stored stays out. */
    public synchronized void saveTheme(EmojiCategoryBean.ThemeBean theme) {
        storeTheme(theme, false);
    }

    /** Replaces the stored theme of the same id; one not stored is appended only when addIfMissing. */
    private void storeTheme(EmojiCategoryBean.ThemeBean theme, boolean addIfMissing) {
        if (theme == null || theme.id == null) {
            return;
        }
        String key = keyOf(theme.id);
        List<EmojiCategoryBean.ThemeBean> themes = loadThemes(key);
        int index = indexOfTheme(themes, theme.id);
        if (index >= 0) {
            themes.set(index, theme);
        } else if (addIfMissing) {
            themes.add(theme);
        } else {
            return;
        }
        save(key, themes);
    }

    /** Puts the image into the collection; false if it holds the image already (or is not stored). */
    public synchronized boolean addEmojiToCollection(String themeId, EmojiBean emoji) {
        if (themeId == null || emoji == null) {
            return false;
        }
        String key = keyOf(themeId);
        List<EmojiCategoryBean.ThemeBean> themes = loadThemes(key);
        int index = indexOfTheme(themes, themeId);
        if (index < 0) {
            return false;
        }
        EmojiCategoryBean.ThemeBean theme = themes.get(index);
        if (theme.emojis == null) {
            theme.emojis = new ArrayList<>();
        }
        if (indexOfImage(theme.emojis, emoji.image) >= 0) {
            return false;
        }
        theme.emojis.add(emoji);
        if (theme.image == null) {
            theme.image = emoji.image;
        }
        save(key, themes);
        return true;
    }

    /** Takes the image out of the collection with this id. */
    public synchronized void replaceImage(String themeId, String image) {
        if (themeId == null) {
            return;
        }
        String key = keyOf(themeId);
        List<EmojiCategoryBean.ThemeBean> themes = loadThemes(key);
        int index = indexOfTheme(themes, themeId);
        if (index >= 0 && themes.get(index).emojis != null && removeImage(themes.get(index).emojis, image)) {
            save(key, themes);
        }
    }

    /** Deletes the collection or pack with this id. */
    public synchronized void deleteCollection(String id) {
        if (id == null) {
            return;
        }
        String key = keyOf(id);
        List<EmojiCategoryBean.ThemeBean> themes = loadThemes(key);
        int index = indexOfTheme(themes, id);
        if (index >= 0) {
            themes.remove(index);
            save(key, themes);
        }
    }

    public void removeCollection(String id) {
        deleteCollection(id);
    }

    /** Moves an entry of the own collections (type 2) or of the added packs (other types). */
    public synchronized void moveItem(int collectionType, int from, int to) {
        String key = collectionType == 2 ? KEY_MY_COLLECTIONS : KEY_ADDED_THEMES;
        List<EmojiCategoryBean.ThemeBean> themes = loadThemes(key);
        if (from < 0 || from >= themes.size() || to < 0 || to >= themes.size()) {
            return;
        }
        themes.add(to, themes.remove(from));
        save(key, themes);
    }

    private static String keyOf(String themeId) {
        return themeId.startsWith(MY_ID_PREFIX) ? KEY_MY_COLLECTIONS : KEY_ADDED_THEMES;
    }

    private List<EmojiCategoryBean.ThemeBean> loadThemes(String key) {
        List<EmojiCategoryBean.ThemeBean> themes = load(key, THEME_LIST);
        return themes != null ? themes : new ArrayList<EmojiCategoryBean.ThemeBean>();
    }

    private <T> T load(String key, Type type) {
        String json = CacheHelper.getProcessString(ContextUtils.getContext(), key, "");
        return json == null || json.isEmpty() ? null : gson.<T>fromJson(json, type);
    }

    private void save(String key, Object value) {
        CacheHelper.putProcessString(ContextUtils.getContext(), key, gson.toJson(value));
    }

    private static int indexOfTheme(List<EmojiCategoryBean.ThemeBean> themes, String id) {
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i) != null && id != null && id.equals(themes.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfImage(List<EmojiBean> emojis, String image) {
        for (int i = 0; i < emojis.size(); i++) {
            if (emojis.get(i) != null && image != null && image.equals(emojis.get(i).image)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean removeImage(List<EmojiBean> emojis, String image) {
        boolean removed = false;
        for (Iterator<EmojiBean> it = emojis.iterator(); it.hasNext(); ) {
            EmojiBean emoji = it.next();
            if (emoji != null && image != null && image.equals(emoji.image)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
