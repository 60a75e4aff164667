package com.ralberen.keyboard.bean.blossom;

import java.io.Serializable;
import java.util.List;

/** A tab of decorated texts: {id, name, list}. */
public class BlossomTabBean implements Serializable {
    public String id;
    public String name;
    public List<BlossomTxtBean> list;
}
