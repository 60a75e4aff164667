package com.ralberen.keyboard.core;

import com.ralberen.biz.bean.AssociateEmojiAdBean;

/**
 * Ads shown by the keyboard. No ad network is joined to the keyboard, so no associate-emoji ad
 * is ever filled and the GIF list gets no ad item.
 */
public class AdManager {

    public static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    /** The ad shown among the associated GIFs: none is filled. */
    public AssociateEmojiAdBean getAssociateEmojiAd() {
        return null;
    }
}
