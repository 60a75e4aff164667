package com.ralberen.keyboard.usercenter.bean;

import java.io.Serializable;

/** One entry of the "mine" page: {itemName, title, desc, iconUrl, iconRes, eventId, overlay, gowhere, url}. */
public class MineItemDetailBean implements Serializable {
    public String itemName;
    public String title;
    public String desc;
    public String iconUrl;
    public int iconRes;
    public String eventId;
    public Boolean overlay;
    public String gowhere;
    public String url;
}
