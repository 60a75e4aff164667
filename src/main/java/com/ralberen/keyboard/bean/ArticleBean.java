package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A chat example or analysis: {requestId, title, tags, coverUrl, heatValue, publishTime, collection, multiContents}. */
public class ArticleBean implements Serializable {
    public String requestId;
    public String title;
    public String tags;
    public String coverUrl;
    public String heatValue;
    public String publishTime;
    public boolean collection;
    public List<String> multiContents;
}
