package com.ralberen.shadow.ad.splash.exposure.bean;

/**
 * The splash exposure cap from the cloud: the shows already counted (afterNum), the most allowed
 * (maxNum) and the interval (ms) after which the count starts again.
 */
public class ExposureInfo {

    private int afterNum;
    private int maxNum;
    private long interval;

    public int getAfterNum() {
        return afterNum;
    }

    public void setAfterNum(int afterNum) {
        this.afterNum = afterNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
