package com.ralberen.biz.bean;

/** One ad log record: the event (adType, "sdkshow" or "sdkclick") and the shown ad's details. */
public class AdLogBean {

    public String adType;
    public String route_id;
    public String ecpm;
    public String platform;
    public String adunit_format;
    public String network_placement_id;
    public String gametype;
    public String pagetype;
    public String logtype;

    public AdLogBean(String adType) {
        this.adType = adType;
    }
}
