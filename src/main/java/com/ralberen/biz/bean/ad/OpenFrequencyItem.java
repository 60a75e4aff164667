package com.ralberen.biz.bean.ad;

import java.io.Serializable;

/**
 * A frequency cap from the cloud configuration: the shows already counted (number), the most
 * allowed (cap) and the interval between shows in seconds.
 */
public class OpenFrequencyItem implements Serializable {

    private String type;
    private int number;
    private int cap;
    private int interval;

    public String getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public int getCap() {
        return cap;
    }

    public int getInterval() {
        return interval;
    }
}
