package com.ralberen.keyboard.push.bean;

import java.io.Serializable;

/** A local push item: {push_id, title, content, img, go_where, url, click (delay ms), push_interval (min), un_click}. */
public class PushItemBean implements Serializable {
    public String push_id;
    public String title;
    public String content;
    public String img;
    public String go_where;
    public String url;
    public String click;
    public String push_interval;
    public String un_click;
}
