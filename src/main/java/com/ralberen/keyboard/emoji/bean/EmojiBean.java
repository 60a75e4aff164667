package com.ralberen.keyboard.emoji.bean;

import java.io.Serializable;

/** One GIF or sticker of a set, as the server lists it ({id, image, url, tag, tid, category_id}). */
public class EmojiBean implements Serializable {
    public String id;
    public String image;
    public String url;
    public String tag;
    public String tid;
    public String category_id;
}
