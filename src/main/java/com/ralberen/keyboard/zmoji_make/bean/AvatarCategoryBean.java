/*
 * Holds one page of avatar options for a single emoji type: the keys accId and emojiTypeId, the
 * paging values pageNo and pageSize, and the list of AvatarOptionBean entries, each with its own
 * image, fee and PriceBean data. Paging values are kept as text rather than numbers, and nothing
 * is checked.
 */
package com.ralberen.keyboard.zmoji_make.bean;

import java.util.List;

public class AvatarCategoryBean {
    private String accId;
    private String emojiTypeId;
    private String pageNo;
    private String pageSize;
    /**
     * Starts as null and stays null until setEmojis runs, so readers of getEmojis handle null as
     * well as an empty list.
     */
    private List<AvatarOptionBean> emojis;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getEmojiTypeId() {
        return emojiTypeId;
    }

    public void setEmojiTypeId(String emojiTypeId) {
        this.emojiTypeId = emojiTypeId;
    }

    public List<AvatarOptionBean> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<AvatarOptionBean> emojis) {
        this.emojis = emojis;
    }
}
