package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 跑马灯表情: one row of the marquee emoji list, either a group title (type
 * MarqueeConstants.EMOJI_TITLE_TYPE, content is the title) or an emoji (EMOJI_CONTENT_TYPE,
 * content and url are the picture's address).
 * </Pre>
 */
public class MarqueeEmojiBean {
    private int type;
    private String content;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
