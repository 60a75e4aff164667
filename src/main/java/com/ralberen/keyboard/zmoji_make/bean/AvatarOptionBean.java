/*
 * One selectable avatar item, with its id, image and fee held as text on top of whatever PriceBean
 * supplies. The fee stays a String, so a caller that needs to compare or add fees must parse it
 * first.
 */
package com.ralberen.keyboard.zmoji_make.bean;

public class AvatarOptionBean extends PriceBean {
    private String emojiId;
    private String emojiImg;
    private String emojiFee;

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

    public String getEmojiFee() {
        return emojiFee;
    }

    public void setEmojiFee(String emojiFee) {
        this.emojiFee = emojiFee;
    }
}
