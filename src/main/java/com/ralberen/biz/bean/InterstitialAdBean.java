package com.ralberen.biz.bean;

import java.io.Serializable;

/** Cloud setting of the interstitial ad: whether it may show. */
public class InterstitialAdBean implements Serializable {

    private boolean interstitial;

    public boolean isInterstitial() {
        return interstitial;
    }
}
