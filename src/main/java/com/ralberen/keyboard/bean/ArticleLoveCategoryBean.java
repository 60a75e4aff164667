/*
 * Holds the list of love-article tags; each tag carries its id, its name and the id of its parent
 * tag.
 */
package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** {list:[{tag_id, tag_name}]} */
public class ArticleLoveCategoryBean implements Serializable {
    public List<ListBean> list;

    /** One tag. */
    public static class ListBean implements Serializable {
        public String tag_id;
        public String tag_name;
        public String parent_id;
    }
}
