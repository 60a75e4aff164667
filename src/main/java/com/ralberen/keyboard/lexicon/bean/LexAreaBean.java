package com.ralberen.keyboard.lexicon.bean;

import java.io.Serializable;

/** A region's dictionary: {lid, tid, name, bin_url}. */
public class LexAreaBean implements Serializable {
    public String lid;
    public String tid;
    public String name;
    public String bin_url;
}
