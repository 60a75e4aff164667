package com.ralberen.biz.bean;

import java.io.Serializable;

/**
 * One GIF of the strip above the keyboard.
 */
public class GifItemBean implements Serializable {

    private String imgId;
    private String imgUrl;

    public String getImgId() {
        return imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
