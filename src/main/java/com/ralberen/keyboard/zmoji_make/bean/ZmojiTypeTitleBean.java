/*
 * Names one background type by its id, display name and image url, all as text.
 * ZmojiTypeDetailBean carries a field of the same name, emojiBackImgTypeId, and each getter here
 * returns null until its setter has run.
 */
package com.ralberen.keyboard.zmoji_make.bean;

public class ZmojiTypeTitleBean {
    private String emojiBackImgTypeId;
    private String emojiBackImgTypeName;
    private String emojiBackImgUrl;

    public String getEmojiBackImgTypeId() {
        return emojiBackImgTypeId;
    }

    public void setEmojiBackImgTypeId(String emojiBackImgTypeId) {
        this.emojiBackImgTypeId = emojiBackImgTypeId;
    }

    public String getEmojiBackImgTypeName() {
        return emojiBackImgTypeName;
    }

    public void setEmojiBackImgTypeName(String emojiBackImgTypeName) {
        this.emojiBackImgTypeName = emojiBackImgTypeName;
    }

    public String getEmojiBackImgUrl() {
        return emojiBackImgUrl;
    }

    public void setEmojiBackImgUrl(String emojiBackImgUrl) {
        this.emojiBackImgUrl = emojiBackImgUrl;
    }
}
