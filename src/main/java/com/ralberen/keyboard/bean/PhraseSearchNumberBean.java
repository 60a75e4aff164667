package com.ralberen.keyboard.bean;

import java.io.Serializable;

/** The free search quota: {search_num (allowed), current_search_num (used)}. */
public class PhraseSearchNumberBean implements Serializable {
    public int search_num;
    public int current_search_num;
}
