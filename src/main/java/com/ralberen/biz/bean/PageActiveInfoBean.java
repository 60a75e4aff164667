package com.ralberen.biz.bean;

/** A page-to-page step for the page-activity report: where the user came from and went to. */
public class PageActiveInfoBean {

    public String urlfrom;
    public String urlto;
}
