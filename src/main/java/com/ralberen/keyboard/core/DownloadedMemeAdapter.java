package com.ralberen.keyboard.core;

import com.ralberen.keyboard.MiYuIMEService;

/** The images of one meme set in the expression panel (the set's third-level page); a tap sends one. */
public class DownloadedMemeAdapter extends UrlEmojiAdapter {

    public DownloadedMemeAdapter(EmojiPopupWindow popupWindow, MiYuIMEService service, int itemWidth) {
        super(popupWindow, service, itemWidth);
    }
}
