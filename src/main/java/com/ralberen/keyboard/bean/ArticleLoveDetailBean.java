package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A love article: {article_id, tag_id, parent_tag_id, tag_name, title, hotness, is_collect ("1"), contents, prev_article_id, next_article_id, type}. */
public class ArticleLoveDetailBean implements Serializable {
    public String article_id;
    public String tag_id;
    public String parent_tag_id;
    public String tag_name;
    public String title;
    public String hotness;
    public String is_collect;
    public List<String> contents;
    public String prev_article_id;
    public String next_article_id;
    public String type;
}
