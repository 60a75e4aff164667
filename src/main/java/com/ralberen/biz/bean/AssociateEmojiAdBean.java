package com.ralberen.biz.bean;

import java.io.Serializable;

/**
 * The cloud ad shown among the associated GIFs: icon2 is its picture in the strip, icon the dialog
 * picture, url the page it opens; count_time and end_time are seconds, as text.
 */
public class AssociateEmojiAdBean implements Serializable {

    private String icon;
    private String icon2;
    private String url;
    private String go_where;
    private String count_time;
    private String end_time;

    public String getIcon() {
        return icon;
    }

    public String getIcon2() {
        return icon2;
    }

    public String getUrl() {
        return url;
    }

    public String getGo_where() {
        return go_where;
    }

    public String getCount_time() {
        return count_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
