package com.ralberen.biz.bean;

/**
 * The ad item put into the GIF strip; tapping it opens a red-envelope dialog with a countdown and a
 * lifetime (both in seconds, as text).
 */
public class GifItemAdBean extends GifItemBean {

    private String jumpType;
    private String h5Url;
    private String dialogPicUrl;
    private String dialogCountDownTime;
    private String dialogLifeTime;

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getDialogPicUrl() {
        return dialogPicUrl;
    }

    public void setDialogPicUrl(String dialogPicUrl) {
        this.dialogPicUrl = dialogPicUrl;
    }

    public String getDialogCountDownTime() {
        return dialogCountDownTime;
    }

    public void setDialogCountDownTime(String dialogCountDownTime) {
        this.dialogCountDownTime = dialogCountDownTime;
    }

    public String getDialogLifeTime() {
        return dialogLifeTime;
    }

    public void setDialogLifeTime(String dialogLifeTime) {
        this.dialogLifeTime = dialogLifeTime;
    }
}
