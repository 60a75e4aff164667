package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The exchanged gift: {is_svip (0/1), name, days, search_num (phrase searches added),
 * member_valid (SVIP time added, in seconds), class_session (the courses added)}.
 */
public class GiftExchangeBean implements Serializable {
    public int is_svip;
    public String name;
    public String days;
    public int search_num;
    public long member_valid;
    public List<Object> class_session;
}
