/*
 * Holds a name, a text and an integer index in a plain mutable bean. Each setter replaces one
 * field, and a new instance starts with both strings null and the index at 0.
 */
package com.cyralin.llibrary.bean;

public class InfoBean {

    private String name;
    private String text;
    private int index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        text = s;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
