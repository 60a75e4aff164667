package com.ralberen.biz.bean;

import java.util.List;

/**
 * One GIF search result for the typed word: status 0 carries the GIFs in data, status 2 means the
 * result is still pending. popY is set on the device before the strip is shown.
 */
public class GifInfoBean {

    private int status;
    private List<GifItemBean> data;
    private String spw;
    private boolean appendRequest;
    private int popY;

    public int getStatus() {
        return status;
    }

    public List<GifItemBean> getData() {
        return data;
    }

    public String getSpw() {
        return spw;
    }

    public boolean isAppendRequest() {
        return appendRequest;
    }

    public int getPopY() {
        return popY;
    }

    public void setPopY(int popY) {
        this.popY = popY;
    }
}
