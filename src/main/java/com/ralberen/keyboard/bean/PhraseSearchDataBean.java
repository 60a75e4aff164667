package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** The message search result: {tags:[[MessageBean]] (one conversation a group), searchBase, searchNum, useNum, messages}. */
public class PhraseSearchDataBean implements Serializable {
    public List<List<PhraseSearchBean.MessageBean>> tags;
    public int searchBase;
    public int searchNum;
    public int useNum;
    public List<PhraseSearchBean.MessageBean> messages;
}
