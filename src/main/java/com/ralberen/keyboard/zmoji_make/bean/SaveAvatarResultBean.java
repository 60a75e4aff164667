/*
 * Holds an accId and emojiImg pair as text; both are stored as given, read back unchanged, and
 * null until set.
 */
package com.ralberen.keyboard.zmoji_make.bean;

public class SaveAvatarResultBean {
    private String accId;
    private String emojiImg;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getEmojiImg() {
        return emojiImg;
    }

    public void setEmojiImg(String emojiImg) {
        this.emojiImg = emojiImg;
    }
}
