/*
 * Holds a list of love articles together with the seed returned alongside them.
 */
package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** {seed, list:[ArticleLoveDetailBean]} */
public class ArticleLoveBean implements Serializable {
    public String seed;
    public List<ArticleLoveDetailBean> list;
}
