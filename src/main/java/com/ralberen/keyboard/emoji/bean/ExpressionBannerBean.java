package com.ralberen.keyboard.emoji.bean;

import java.io.Serializable;

/** A banner of the expression market: {banner_image, jump_url, jump_cash_onoff}. */
public class ExpressionBannerBean implements Serializable {
    public String banner_image;
    public String jump_url;
    public boolean jump_cash_onoff;
}
