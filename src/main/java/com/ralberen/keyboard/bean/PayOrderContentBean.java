package com.ralberen.keyboard.bean;

import java.io.Serializable;

/** The trial order's payContent: {content}. */
public class PayOrderContentBean implements Serializable {
    public String content;

    public String getContent() {
        return content;
    }
}
