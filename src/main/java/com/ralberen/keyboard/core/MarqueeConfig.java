package com.ralberen.keyboard.core;

import kotlin.Pair;

/**
 * The saved settings of the marquee (LED text) screens: text, speed, direction, font, text size,
 * text colour index and background. The background is a colour index ("3") or a video as
 * "path#position"; the font is "name#position".
 */
public class MarqueeConfig {
    private String content = "";
    private int speed = MarqueeConstants.DEFAULT_SPEED;
    private String direction = MarqueeConstants.DIRECTION_DEFAULT;
    private int fontColorIndex = Integer.parseInt(MarqueeConstants.FONT_COLOR_DEFAULT_INDEX);
    private String bgIndex = MarqueeConstants.BG_INDEX_DEFAULT;
    private float textSize = MarqueeConstants.FONT_SIZE_DEFAULT;
    private String fontFace = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public boolean isPortrait() {
        return MarqueeConstants.DIRECTION_DEFAULT.equals(direction);
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getFontColorIndex() {
        return fontColorIndex;
    }

    public void setFontColorIndex(int fontColorIndex) {
        this.fontColorIndex = fontColorIndex;
    }

    public String getBgIndex() {
        return bgIndex;
    }

    public void setBgIndex(String bgIndex) {
        this.bgIndex = bgIndex;
    }

    /** The background split at '#': the path or colour index, then the video's position ("" if none). */
    public Pair<String, String> getFilePair() {
        return split(bgIndex);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getFontFace() {
        return fontFace;
    }

    public void setFontFace(String fontFace) {
        this.fontFace = fontFace;
    }

    /** The font split at '#': its name, then its position in the settings list ("" if none). */
    public Pair<String, String> getFontPair() {
        return split(fontFace);
    }

    private static Pair<String, String> split(String value) {
        if (value == null) {
            return new Pair<>("", "");
        }
        int index = value.lastIndexOf('#');
        if (index < 0) {
            return new Pair<>(value, "");
        }
        return new Pair<>(value.substring(0, index), value.substring(index + 1));
    }
}
