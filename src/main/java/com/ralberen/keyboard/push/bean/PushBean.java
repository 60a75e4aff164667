package com.ralberen.keyboard.push.bean;

import java.io.Serializable;

/** A pushed message: {title, content, url}. */
public class PushBean implements Serializable {
    public String title;
    public String content;
    public String url;
}
