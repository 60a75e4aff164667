package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** One category of a phrase theme: {id, name, askList:[[MessageBean]]}. */
public class PhraseThemeDetailBean implements Serializable {
    public String id;
    public String name;
    public List<List<MessageBean>> askList;
    /** The position of this category's first conversation in the screen's list. */
    public int scrollToPosition;

    /** One conversation of a category as the screen shows it. */
    public static class GroupBean implements Serializable {
        public List<MessageBean> messages;
        public int colorIndex;
        public int categoryIndex;
        public String categoryId;
        public boolean isShow;
    }

    /** One line of a conversation: {name, answer (true: the reply side), type, gravity}. */
    public static class MessageBean implements Serializable {
        public String name;
        public boolean answer;
        public String type;
        public String gravity;
        public String content;
        public int colorIndex;
        public String prev_id;
        /** How many people copied this line (shown under a locked theme's first line). */
        public String mantle_use_num;
    }
}
