/*
 * One priceable background item, with its id, image and fee stored as text, plus whatever
 * PriceBean adds.
 */
package com.ralberen.keyboard.zmoji_make.bean;

import java.io.Serializable;

public class ZmojiTypeOption extends PriceBean implements Serializable {
    /**
     * With a fixed serialVersionUID, serialized copies still read back after compatible changes to
     * the class, where a computed id would differ and be rejected.
     */
    private static final long serialVersionUID = 7588862661621818266L;
    private String emojiBackImgId;//智能背景ID
    private String emojiBackImgImg;//智能背景素材图片
    private String emojiBackImgFee;//智能背景素材金币

    public String getEmojiBackImgId() {
        return emojiBackImgId;
    }

    public void setEmojiBackImgId(String emojiBackImgId) {
        this.emojiBackImgId = emojiBackImgId;
    }

    public String getEmojiBackImgImg() {
        return emojiBackImgImg;
    }

    public void setEmojiBackImgImg(String emojiBackImgImg) {
        this.emojiBackImgImg = emojiBackImgImg;
    }

    public String getEmojiBackImgFee() {
        return emojiBackImgFee;
    }

    public void setEmojiBackImgFee(String emojiBackImgFee) {
        this.emojiBackImgFee = emojiBackImgFee;
    }
}
