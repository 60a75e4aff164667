/*
 * Carries the four text values tied to an avatar preview: accId, emojiType, emojiId and emojiImg.
 * Each is stored and returned unchanged and stays null until its setter is called, and no field is
 * checked or derived.
 */
package com.ralberen.keyboard.zmoji_make.bean;

public class AvatarPreviewBean {
    private String accId;
    private String emojiType;
    private String emojiId;
    private String emojiImg;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(String emojiType) {
        this.emojiType = emojiType;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getEmojiImg() {
        return emojiImg;
    }

    public void setEmojiImg(String emojiImg) {
        this.emojiImg = emojiImg;
    }
}
