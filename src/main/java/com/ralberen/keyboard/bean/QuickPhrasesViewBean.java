package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** The quick-phrase tabs of the keyboard: {datas:[DatasBean]}. */
public class QuickPhrasesViewBean implements Serializable {
    public List<DatasBean> datas;

    /** One tab: {id, name}. */
    public static class DatasBean implements Serializable {
        public String id;
        public String name;
    }
}
