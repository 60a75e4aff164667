/*
 * Holds one meme pack as plain serializable fields; DoutuDetailBean copies its id, title and image
 * URL through these getters.
 */
package com.ralberen.keyboard.emoji.bean;

import java.io.Serializable;

/** A meme pack: {doutuId, imgUrl, title}. */
public class DoutuBean implements Serializable {
    public String doutuId;
    public String imgUrl;
    public String title;

    public String getDoutuId() {
        return doutuId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }
}
