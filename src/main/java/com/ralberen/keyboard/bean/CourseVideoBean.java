package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A course with its lessons: {serues:{...}, list:[ListBean]}. */
public class CourseVideoBean implements Serializable {
    public SeruesBean serues;
    public List<ListBean> list;

    /** The course: is_free ("2" free, "3" free when logged in), is_shopping ("1" bought). */
    public static class SeruesBean implements Serializable {
        public String sessionid;
        public String name;
        public String image;
        public String des_image;
        public String hot;
        public String is_free;
        public String is_collect;
        public String is_shopping;
        public String good_id;
        public String type;
        public CourseBean.GoodsBean goods;
    }

    /** A lesson: {id, sessionid, title, type ("1" audio), time_interval (s), resource_url}; current is the played position. */
    public static class ListBean implements Serializable {
        public String id;
        public String sessionid;
        public String title;
        public String type;
        public int time_interval;
        public String resource_url;
        public int current;
    }
}
