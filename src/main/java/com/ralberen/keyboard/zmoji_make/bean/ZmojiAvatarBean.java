/*
 * Describes one avatar: accId, image, gender, created time, a local flag and the list of chosen
 * items per type. clone gives a copy whose item list can be changed without touching the
 * original's list. EmojiTypesBean holds one chosen item as a type id, a type name and an emoji id.
 * Both classes implement Serializable and Cloneable, so a whole avatar, list included, can be
 * passed on as serialized data and copied.
 */
package com.ralberen.keyboard.zmoji_make.bean;

import com.google.gson.annotations.SerializedName;
import com.cyralin.llibrary.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ZmojiAvatarBean extends BaseBean implements Serializable, Cloneable {

    //是否是本地
    private boolean isLocal = false;
    private String accId;// id

    private String emojiImg;

    private String gender;

    private String created;// 形象创建时间

    /**
     * Gson reads and writes this list under the JSON key checked, not emojiTypes.
     */
    @SerializedName(value = "checked")
    private ArrayList<EmojiTypesBean> emojiTypes;

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getEmojiImg() {
        return emojiImg;
    }

    public void setEmojiImg(String emojiImg) {
        this.emojiImg = emojiImg;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public ArrayList<EmojiTypesBean> getEmojiTypes() {
        return emojiTypes;
    }

    public void setEmojiTypes(ArrayList<EmojiTypesBean> emojiTypes) {
        this.emojiTypes = emojiTypes;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // After super.clone the copy still points at the same list as the original, which is why
        // the list is replaced below.
        ZmojiAvatarBean bean = (ZmojiAvatarBean) super.clone();
        ArrayList<EmojiTypesBean> checked = bean.getEmojiTypes();
        if (checked != null) {
            // ArrayList.clone is shallow. The copy gets its own list, so adding or removing
            // entries leaves the original alone, but the EmojiTypesBean entries are the same
            // objects in both. A null list stays null.
            bean.setEmojiTypes((ArrayList<EmojiTypesBean>) checked.clone());
        }
        return bean;
    }

    public static class EmojiTypesBean implements Serializable, Cloneable {
        private String emojiTypeId;// 选中形象配饰类型ID
        private String emojiTypeName;// 类型名称
        private String emojiId;// 	智能表情ID

        public String getEmojiId() {
            return emojiId;
        }

        public void setEmojiId(String emojiId) {
            this.emojiId = emojiId;
        }

        public String getEmojiTypeId() {
            return emojiTypeId;
        }

        public void setEmojiTypeId(String emojiTypeId) {
            this.emojiTypeId = emojiTypeId;
        }

        public String getEmojiTypeName() {
            return emojiTypeName;
        }

        public void setEmojiTypeName(String emojiTypeName) {
            this.emojiTypeName = emojiTypeName;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // All fields are immutable Strings, so the field copy from super.clone already yields
            // an independent item.
            EmojiTypesBean bean = (EmojiTypesBean) super.clone();
            return bean;
        }
    }
}
