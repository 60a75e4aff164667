package com.ralberen.keyboard.zmoji_make.bean;

import com.cyralin.llibrary.bean.BaseBean;

import java.io.Serializable;

/**
 * Wraps one avatar in data. Unlike ZmojiCreateBean, this field carries no SerializedName annotation.
 */
public class ZmojiFaceBean extends BaseBean implements Serializable {

    private ZmojiAvatarBean data;

    public ZmojiAvatarBean getData() {
        return data;
    }

    public void setData(ZmojiAvatarBean data) {
        this.data = data;
    }
}
