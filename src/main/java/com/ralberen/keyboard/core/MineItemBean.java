package com.ralberen.keyboard.core;

import com.ralberen.keyboard.usercenter.bean.MineItemDetailBean;

import java.util.ArrayList;

/** One row of the Mine tab: its type picks the view holder; list holds the entries of a grid row. */
public class MineItemBean {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SETTING = 1;
    public static final int TYPE_LIKE = 2;
    public static final int TYPE_COLLECTION = 3;
    public static final int TYPE_TOOL = 4;
    public static final int TYPE_MIDDLE = 5;
    public static final int TYPE_BANNER = 6;

    public int type;
    public ArrayList<MineItemDetailBean> list;

    public MineItemBean(int type) {
        this.type = type;
    }

    /** The tool row reads its entries under this name. */
    public ArrayList<MineItemDetailBean> getItems() {
        return list;
    }
}
