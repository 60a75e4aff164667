/*
 * Holds one marquee's chosen settings as a mutable bean with a getter and setter for each field.
 * Every value except portrait is kept as a String, so speeds, sizes and colours travel as text,
 * and any parsing is left to whoever reads them.
 */
package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 跑马灯配置记录: the settings of a marquee (LED text) as the user last chose them. type is one of
 * MarqueeConstants.MARQUEE_EMOJI, MARQUEE_ROLLING, MARQUEE_SPLIT.
 * </Pre>
 */
public class MarqueeUploadBean {
    /**
     * The String fields start as null until set. Nothing here checks type against the MARQUEE_
     * constants, so any string is accepted.
     */
    private String type;
    private String content;
    private String speed;
    /**
     * A primitive boolean, so a bean that was never set reads false (landscape in this field's
     * terms) rather than null, unlike the fields around it.
     */
    private boolean portrait;
    private String fontId;
    private String fontSize;
    private String textSize;
    private String textColor;
    private String bgColor;
    private String videoBgId;
    private String emojiUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Uses the is- prefix, the usual bean form for a boolean property, so serializers that follow
     * bean naming see it as "portrait".
     */
    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getVideoBgId() {
        return videoBgId;
    }

    public void setVideoBgId(String videoBgId) {
        this.videoBgId = videoBgId;
    }

    public String getEmojiUrl() {
        return emojiUrl;
    }

    public void setEmojiUrl(String emojiUrl) {
        this.emojiUrl = emojiUrl;
    }
}
