package com.ralberen.keyboard.bean;

import android.graphics.Bitmap;

/** A mask of the avatar maker: its drawable, the loaded picture and whether it is chosen. */
public class AvatarMaskBean {
    public int resId;
    public boolean isSelected;
    public Bitmap maskImg;

    public AvatarMaskBean(int resId) {
        this(resId, false);
    }

    public AvatarMaskBean(int resId, boolean isSelected) {
        this.resId = resId;
        this.isSelected = isSelected;
    }
}
