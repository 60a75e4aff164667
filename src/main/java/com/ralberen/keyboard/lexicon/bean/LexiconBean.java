package com.ralberen.keyboard.lexicon.bean;

import java.io.Serializable;

/** A cell dictionary of the market: {tid, lid, name, desc, num, bin_url, onoff}; isSelected marks the chosen one. */
public class LexiconBean implements Serializable {
    public String tid;
    public String lid;
    public String name;
    public String desc;
    public String num;
    public String bin_url;
    public String onoff;
    public boolean isSelected;
}
