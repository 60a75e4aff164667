package com.ralberen.keyboard.bean.font;

import java.io.Serializable;

/**
 * A font the server offers: {id, down_url, title, type, image, desc, detail_image, md5}, with the
 * suggestion's text and the local path, and the suggestion interval (min) and daily limit.
 */
public class FontBean implements Serializable {
    public String id;
    public String down_url;
    public String title;
    public String type;
    public String image;
    public String text;
    public String path;
    public String desc;
    public String detail_image;
    public String md5;
    public int interval;
    public int limit;

    public FontBean() {
    }

    public FontBean(String id, String down_url, String title, String type, String image, String text, String path,
                    String desc, String detail_image, String md5, int interval, int limit) {
        this.id = id;
        this.down_url = down_url;
        this.title = title;
        this.type = type;
        this.image = image;
        this.text = text;
        this.path = path;
        this.desc = desc;
        this.detail_image = detail_image;
        this.md5 = md5;
        this.interval = interval;
        this.limit = limit;
    }

    /** A font can be offered once it has an id and a file to download. */
    public boolean checkValidate() {
        return id != null && !id.isEmpty() && down_url != null && !down_url.isEmpty();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public String getMd5() {
        return md5;
    }
}
