package com.ralberen.keyboard.core;

import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the meme pages of the keyboard's expression panel from the server (through
 * CloudThemeLoader): the meme sets ("taotu") of every set category, and the images of one set.
 * The whole list comes in one answer, so there is never more to load.
 */
public class EmojiLoader {

    /** onLoadSuccess gets the items; onHasMore(false) tells that nothing (more) could be loaded. */
    public interface EmojiLoadCallback<T> {
        void onLoadSuccess(ArrayList<T> items, boolean hasMore);

        void onHasMore(boolean hasMore);
    }

    public void loadTaotuThemes(final EmojiLoadCallback<EmojiCategoryBean.ThemeBean> callback) {
        CloudThemeLoader.INSTANCE.getTaotuData(new CloudThemeLoader.OnLoadListener<EmojiCategoryBean>() {
            @Override
            public void onLoadSuccess(List<? extends EmojiCategoryBean> list) {
                ArrayList<EmojiCategoryBean.ThemeBean> themes = new ArrayList<>();
                if (list != null) {
                    for (EmojiCategoryBean category : list) {
                        if (category != null && category.theme != null) {
                            themes.addAll(category.theme);
                        }
                    }
                }
                callback.onLoadSuccess(themes, false);
            }

            @Override
            public void onLoadFail(String errCode, String errMsg) {
                callback.onHasMore(false);
            }
        });
    }

    public void loadThemeEmojis(String themeId, final EmojiLoadCallback<EmojiBean> callback) {
        CloudThemeLoader.INSTANCE.getTaotuDetailData(themeId, new CloudThemeLoader.OnLoadListener<EmojiBean>() {
            @Override
            public void onLoadSuccess(List<? extends EmojiBean> list) {
                ArrayList<EmojiBean> emojis = new ArrayList<>();
                if (list != null) {
                    for (EmojiBean emoji : list) {
                        if (emoji != null) {
                            emojis.add(emoji);
                        }
                    }
                }
                callback.onLoadSuccess(emojis, false);
            }

            @Override
            public void onLoadFail(String errCode, String errMsg) {
                callback.onHasMore(false);
            }
        });
    }
}
