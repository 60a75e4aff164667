/*
 * Holds one page of background images for a background type: accId, emojiBackImgTypeId, paging
 * values, a timestamp and a list of ZmojiTypeOption entries. Every value except the list is text,
 * and none is validated.
 */
package com.ralberen.keyboard.zmoji_make.bean;

import java.util.List;

public class ZmojiTypeDetailBean {
    private String accId;
    private String emojiBackImgTypeId;
    private String pageNo;
    private String pageSize;
    private String timestamp;
    private List<ZmojiTypeOption> emojiBackImgs;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getEmojiBackImgTypeId() {
        return emojiBackImgTypeId;
    }

    public void setEmojiBackImgTypeId(String emojiBackImgTypeId) {
        this.emojiBackImgTypeId = emojiBackImgTypeId;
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

    public List<ZmojiTypeOption> getEmojiBackImgs() {
        return emojiBackImgs;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The setter is named setEmojiBackImgList while the getter is getEmojiBackImgs, so code that
     * pairs accessors by name will not treat them as one property. The field itself is
     * emojiBackImgs.
     */
    public void setEmojiBackImgList(List<ZmojiTypeOption> emojiBackImgs) {
        this.emojiBackImgs = emojiBackImgs;
    }
}
