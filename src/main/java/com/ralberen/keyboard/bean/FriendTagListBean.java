/*
 * Holds the server's tag list reply in public fields, with each tag's values kept as the strings
 * sent and no parsing here.
 */
package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** {tag_list:[Tag]} */
public class FriendTagListBean implements Serializable {
    public List<Tag> tag_list;

    /** {tag_id, tag_name, image, is_vip, is_collect} */
    public static class Tag implements Serializable {
        public String tag_id;
        public String tag_name;
        public String image;
        public String is_vip;
        public String is_collect;
    }
}
