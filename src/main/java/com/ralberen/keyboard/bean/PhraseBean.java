package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A group of keyboard quick phrases: {id, name, prev_id, is_lock, suiji ("1": pick at random), list:[ThirdLevelBean]}. */
public class PhraseBean implements Serializable {
    public String id;
    public String name;
    public String prev_id;
    public String is_lock;
    public String suiji;
    public List<ThirdLevelBean> list;
    /** When the cloud list holding this group was loaded (ms). */
    public long lastUpdateTime;

    public String getId() {
        return id;
    }

    public List<ThirdLevelBean> getList() {
        return list;
    }

    public String getSuiji() {
        return suiji;
    }

    public void setIs_lock(String is_lock) {
        this.is_lock = is_lock;
    }

    /** Locked groups are marked "1" by the server. */
    public boolean isLocked() {
        return "1".equals(is_lock);
    }

    /** One phrase: {id, name, prev_id}; randow tells the group picks at random. */
    public static class ThirdLevelBean implements Serializable {
        public String id;
        public String name;
        public String prev_id;
        public boolean randow;
        public List<ThirdLevelBean> list;

        public void setPrev_id(String prev_id) {
            this.prev_id = prev_id;
        }

        public void setRandow(boolean randow) {
            this.randow = randow;
        }

        public boolean isRandow() {
            return randow;
        }
    }
}
