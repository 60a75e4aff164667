package com.ralberen.keyboard.emoji.bean;

import java.io.Serializable;
import java.util.List;

/** A category of sticker sets: {id, name, theme:[ThemeBean]}. */
public class EmojiCategoryBean implements Serializable {
    public String id;
    public String name;
    public List<ThemeBean> theme;

    /** One sticker set: {id, theme_name, image, lid, weight, download, author, create_time, emojis}; isAdd marks a set the user has added. */
    public static class ThemeBean implements Serializable {
        public String id;
        public String theme_name;
        public String image;
        public String lid;
        public String weight;
        public String download;
        public String author;
        public String create_time;
        public boolean isAdd;
        public List<EmojiBean> emojis;
    }
}
