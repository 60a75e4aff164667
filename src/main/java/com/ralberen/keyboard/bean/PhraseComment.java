package com.ralberen.keyboard.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One comment of the phrase guide page: the user's avatar, name, score and text, and up to two
 * feature badges. multiItemType chooses the row layout (-1 the header, 1 a comment).
 */
public class PhraseComment implements MultiItemEntity {
    public String id;
    public String icon;
    public String nickName;
    public float score;
    public String comment;
    public int funRes;
    public int fun2Res;
    public int multiItemType = 1;

    public PhraseComment(String id, String icon, String nickName, float score, String comment) {
        this(id, icon, nickName, score, comment, 0, 0);
    }

    public PhraseComment(String id, String icon, String nickName, float score, String comment, int funRes) {
        this(id, icon, nickName, score, comment, funRes, 0);
    }

    public PhraseComment(String id, String icon, String nickName, float score, String comment, int funRes, int fun2Res) {
        this.id = id;
        this.icon = icon;
        this.nickName = nickName;
        this.score = score;
        this.comment = comment;
        this.funRes = funRes;
        this.fun2Res = fun2Res;
    }

    @Override
    public int getItemType() {
        return multiItemType;
    }
}
