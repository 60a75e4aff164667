package com.ralberen.keyboard.bean;

import java.io.Serializable;

/** The exchanged gift: {is_svip (0/1), name, days}. */
public class GiftExchangeBean implements Serializable {
    public int is_svip;
    public String name;
    public String days;
}
