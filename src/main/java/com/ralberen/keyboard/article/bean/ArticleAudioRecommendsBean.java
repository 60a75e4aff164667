/*
 * Plain serializable holder for a list of recommended audio records, each carrying an id, name,
 * image and a goods id, with its flags and counts such as free, hot and num kept as strings.
 */
package com.ralberen.keyboard.article.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleAudioRecommendsBean implements Serializable {

    private static final long serialVersionUID = -2851745330397320051L;

    public List<Audio> list;

    public static class Audio implements Serializable {

        private static final long serialVersionUID = 6721894797047923459L;

        public String sessionid;
        public String name;
        public String image;
        public String isFree;
        public String goodId;
        public String hot;
        public String num;

    }

}
