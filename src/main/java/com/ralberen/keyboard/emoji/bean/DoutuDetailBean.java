package com.ralberen.keyboard.emoji.bean;

import java.io.Serializable;

/** A meme pack the user has taken into the keyboard: {id, name, image (its cover)}. */
public class DoutuDetailBean implements Serializable {
    public String id;
    public String name;
    public String image;

    public DoutuDetailBean() {
    }

    public DoutuDetailBean(DoutuBean doutu) {
        this.id = doutu.getDoutuId();
        this.name = doutu.getTitle();
        this.image = doutu.getImgUrl();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
