package com.ralberen.keyboard.core;

/** Hears a tap on a banner page. */
public interface OnBannerClickListener {
    /** @param position the index of the tapped image in the banner's list */
    void onBannerClick(int position);
}
