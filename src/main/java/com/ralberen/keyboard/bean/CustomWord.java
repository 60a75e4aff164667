package com.ralberen.keyboard.bean;

/** A custom word or phrase of the user: its row id, text and kind (ContentUtil's types). */
public class CustomWord {
    private int id;
    private String content;
    private int type;

    public CustomWord() {
    }

    public CustomWord(int id, String content, int type) {
        this.id = id;
        this.content = content;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
