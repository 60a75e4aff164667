/*
 * Plain holder for one avatar category entry, with its id, name, image and type all as text.
 * Setters store values without checks, so each getter returns null until its setter has run.
 * AvatarCategoryBean has a field of the same name, emojiTypeId.
 */
package com.ralberen.keyboard.zmoji_make.bean;

public class AvatarCategoryTitleBean {
    private String emojiTypeId;
    private String emojiTypeName;
    private String emojiTypeImg;
    private String emojiType;

    public String getEmojiTypeId() {
        return emojiTypeId;
    }

    public void setEmojiTypeId(String emojiTypeId) {
        this.emojiTypeId = emojiTypeId;
    }

    public String getEmojiTypeName() {
        return emojiTypeName;
    }

    public void setEmojiTypeName(String emojiTypeName) {
        this.emojiTypeName = emojiTypeName;
    }

    public String getEmojiTypeImg() {
        return emojiTypeImg;
    }

    public void setEmojiTypeImg(String emojiTypeImg) {
        this.emojiTypeImg = emojiTypeImg;
    }

    public String getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(String emojiType) {
        this.emojiType = emojiType;
    }
}
