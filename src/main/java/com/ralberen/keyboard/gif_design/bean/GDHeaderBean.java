package com.ralberen.keyboard.gif_design.bean;

import java.io.Serializable;

/** A picture of the GIF maker's header: {id, imgUrl}. */
public class GDHeaderBean implements Serializable {
    public String id;
    public String imgUrl;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
