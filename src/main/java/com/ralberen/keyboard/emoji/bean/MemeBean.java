/*
 * Holds the meme list as serializable data: the outer bean keeps a list of sets, and each set
 * exposes its four string fields through getters named after the fields as they stand.
 */
package com.ralberen.keyboard.emoji.bean;

import java.io.Serializable;
import java.util.List;

/** The meme list: {data:[DataBean]}. */
public class MemeBean implements Serializable {
    /**
     * Null until assigned; no empty list is made by default.
     */
    public List<DataBean> data;

    /** One meme set: {id, image, taotu_name, is_vip ("2" VIP only, "3" free)}. */
    public static class DataBean implements Serializable {
        public String id;
        public String image;
        public String taotu_name;
        public String is_vip;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTaotu_name() {
            return taotu_name;
        }

        public String getIs_vip() {
            return is_vip;
        }
    }
}
