/*
 * Holds one phrase category in public fields, with its themes kept as a list of PhraseThemeBean.
 */
package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** A phrase category: {name, desc, list:[PhraseThemeBean]}. */
public class PhraseCategoryBean implements Serializable {
    public String id;
    public String name;
    public String desc;
    public int colorIndex;
    public List<PhraseThemeBean> list;
}
