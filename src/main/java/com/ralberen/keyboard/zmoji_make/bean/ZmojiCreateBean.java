/*
 * Wraps a single ZmojiAvatarBean under the JSON key data; the SerializedName value equals the
 * field name, so Gson uses data either way.
 */
package com.ralberen.keyboard.zmoji_make.bean;

import com.google.gson.annotations.SerializedName;
import com.cyralin.llibrary.bean.BaseBean;

import java.io.Serializable;

public class ZmojiCreateBean extends BaseBean implements Serializable {
    @SerializedName(value = "data")
    private ZmojiAvatarBean data;

    public ZmojiAvatarBean getData() {
        return data;
    }

    public void setData(ZmojiAvatarBean data) {
        this.data = data;
    }
}
