package com.ralberen.keyboard.core;

import com.ralberen.keyboard.MiYuIMEService;

import java.io.File;
import java.util.List;

/** The expression panel's recent memes: the pictures of GifStorage's meme folder, the latest first. */
public class RecentMemeAdapter extends RecentEmojiAdapter {

    public RecentMemeAdapter(EmojiPopupWindow popupWindow, MiYuIMEService service, int itemWidth) {
        super(popupWindow, service, itemWidth);
    }

    @Override
    protected List<File> listFiles() {
        return GifStorage.listMemeFilesInDir();
    }
}
