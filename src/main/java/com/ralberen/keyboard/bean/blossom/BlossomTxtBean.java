package com.ralberen.keyboard.bean.blossom;

import java.io.Serializable;

/** A decorated text: {id, content, type (0 free, 1 VIP, 2 watch an ad)}. */
public class BlossomTxtBean implements Serializable {
    public int id;
    public String content;
    public int type;
}
