package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A theme found by the phrase search: {subjectId, subject, subjectImg, intro, author, useNum, useType, tags, messages}. */
public class PhraseSearchBean implements Serializable {
    public int subjectId;
    public String subject;
    public String subjectImg;
    public String intro;
    public String author;
    public int useNum;
    public String useType;
    public String tagName;
    public int colorIndex;
    public List<MessageBean> messages;

    /** One found conversation: {tagId, tagName, theme_id, useNum, messages}. */
    public static class DetailBean implements Serializable {
        public int tagId;
        public String tagName;
        public String theme_id;
        public int useNum;
        public int colorIndex;
        public List<MessageBean> messages;
    }

    /** One line: {content, type ("ask" or the answer)}. */
    public static class MessageBean implements Serializable {
        public String content;
        public String type;
        public int colorIndex;
    }
}
