package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A list of courses. */
public class CourseBean implements Serializable {
    public List<CourseItemBean> list;

    /** A course: {sessionid, name, image, hot, goods:{price, oPrice}, good_id, type, is_free, is_shopping}. */
    public static class CourseItemBean implements Serializable {
        public String sessionid;
        public String name;
        public String image;
        public String hot;
        public String good_id;
        public String type;
        public String is_free;
        public String is_shopping;
        public GoodsBean goods;
    }

    /** {price, oPrice} */
    public static class GoodsBean implements Serializable {
        public String price;
        public String oPrice;
    }
}
