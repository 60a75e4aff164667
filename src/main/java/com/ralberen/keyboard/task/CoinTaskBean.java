/*
 * Plain data holder with public fields and only some accessors; Java serialization lets it travel
 * whole, for example as an Intent or Bundle extra. Amounts such as gold and extraGold are kept as
 * strings, so readers must parse them.
 */
package com.ralberen.keyboard.task;

import java.io.Serializable;

/** A coin task that a reward video finishes: its tag (which feature), ids for the report and the gold it pays. */
public class CoinTaskBean implements Serializable {
    /**
     * Fields are public, so code may set them directly; secondId, gameType, needDestorySetting,
     * commonDialog and needPauseDismiss have no setter.
     */
    public String tag;
    public String secondId;
    public String gameType;
    public String actentryid;
    public String actid;
    public String materialid;
    public String gold;
    public String extraGold;
    /**
     * Defaults to 0 until set.
     */
    public int keyboardHeight;
    /**
     * Has a setter but no getter, so readers use the field.
     */
    public String gear;
    /**
     * Written through setDouble, with no getter; false until set.
     */
    public boolean isDouble;
    public boolean needDestorySetting;
    public boolean commonDialog;
    public boolean needPauseDismiss;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSecondId() {
        return secondId;
    }

    public String getGameType() {
        return gameType;
    }

    public String getActentryid() {
        return actentryid;
    }

    public void setActentryid(String actentryid) {
        this.actentryid = actentryid;
    }

    public String getActid() {
        return actid;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }

    public String getMaterialid() {
        return materialid;
    }

    public void setMaterialid(String materialid) {
        this.materialid = materialid;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getExtraGold() {
        return extraGold;
    }

    public void setExtraGold(String extraGold) {
        this.extraGold = extraGold;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public boolean isNeedDestorySetting() {
        return needDestorySetting;
    }

    public boolean isCommonDialog() {
        return commonDialog;
    }

    public boolean isNeedPauseDismiss() {
        return needPauseDismiss;
    }

    public void setDouble(boolean isDouble) {
        this.isDouble = isDouble;
    }
}
