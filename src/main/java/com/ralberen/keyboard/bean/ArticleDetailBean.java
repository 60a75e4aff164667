/*
 * Holds one article together with the ids of the articles before and after it.
 */
package com.ralberen.keyboard.bean;

import java.io.Serializable;

/** {detail: ArticleBean, prevArticleId, nextArticleId} */
public class ArticleDetailBean implements Serializable {
    public ArticleBean detail;
    public String prevArticleId;
    public String nextArticleId;
}
