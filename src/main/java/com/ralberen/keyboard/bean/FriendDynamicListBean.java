package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** {seed, page, list:[Dynamic]} */
public class FriendDynamicListBean implements Serializable {
    public String seed;
    /** The page this reply holds. */
    public String page;
    public List<Dynamic> list;

    /** One post: {dynamic_id, tag_id, is_collect, content, images}. */
    public static class Dynamic implements Serializable {
        public String dynamic_id;
        public String tag_id;
        public String is_collect;
        public String content;
        public List<String> images;
    }
}
