package com.ralberen.keyboard.bean;

import java.io.Serializable;

/** The free-read quota of a tag: {total_num, used_num}. */
public class ArticleNumberBean implements Serializable {
    public int total_num;
    public int used_num;
}
