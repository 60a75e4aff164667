package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A WeChat-style expression: {id, name, type, android_code, is_native ("1": sent as text), url, datalist:[{id, name}]}. */
public class WechatExpressionBean implements Serializable {
    public String id;
    public String name;
    public int type;
    public String android_code;
    public String is_native;
    public String url;
    public List<DatalistDTO> datalist;

    /** One phrase sent with the expression. */
    public static class DatalistDTO implements Serializable {
        public String id;
        public String name;
        public String prev_id;
    }
}
