/*
 * Persists a font's metadata as one row of table tb_font. Each public field is tied to a column by
 * @ColumnName, and the class converts between that row form and FontBean. The three-argument
 * constructor fills a row from a bean plus a signature and a storage path that the bean does not
 * carry. getFontBean rebuilds a bean from the stored columns.
 */
package com.ralberen.keyboard.dbentity;

import com.ralberen.keyboard.core.ColumnName;
import com.ralberen.keyboard.core.TableName;
import com.ralberen.keyboard.bean.font.FontBean;

@TableName("tb_font")
public class FontEntity extends EntityBase {

    public FontEntity() {}

    /**
     * data must not be null. Every bean value read here is copied as it is, so a null in the bean
     * becomes a null column.
     */
    public FontEntity(String signature, String path, FontBean data) {
        this.signature = signature;
        this.path = path;
        fontId = data.getId();
        title = data.getTitle();
        type = data.getType();
        image = data.getImage();
        desc = data.getDesc();
        detail_image = data.getDetail_image();
        md5 = data.getMd5();
    }

    public FontBean getFontBean() {
        // Only the stored columns come back. The bean arguments with no column get "" or -1, so a
        // bean round-tripped through this entity loses those values, and signature and path are
        // not carried into it.
        return new FontBean(fontId,"",title,type,image,"","",desc,detail_image,md5,-1,-1);
    }

    @ColumnName(value = "signature")
    public String signature;
    @ColumnName(value = "path")
    public String path;
    @ColumnName(value = "fontId")
    public String fontId;
    @ColumnName(value = "title")
    public String title;
    /**
     * type has no getter or setter pair, so it is read and written only through the public field.
     */
    @ColumnName(value = "type")
    public String type;
    @ColumnName(value = "image")
    public String image;
    @ColumnName(value = "desc")
    public String desc;
    @ColumnName(value = "detail_image")
    public String detail_image;
    @ColumnName(value = "md5")
    public String md5;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public void setDetail_image(String detail_image) {
        this.detail_image = detail_image;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
