package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A phrase theme: {id, name, type (1/2/3), prev_id, use_mode ("1" free to use), cover_image, desc, author, use_num}. */
public class PhraseThemeBean implements Serializable {
    public String id;
    public String name;
    public int type;
    public String prev_id;
    public List<String> use_mode;
    public String cover_image;
    public String desc;
    public String author;
    public int use_num;
    /** Ticked in the "my phrases" list while editing (not stored). */
    public transient boolean isSelected;
}
