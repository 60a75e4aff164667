package com.ralberen.keyboard.core;

import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.MiYuIMEService;

import java.io.File;
import java.util.List;

/**
 * The expression panel's "recent" grid: the GIFs sent lately, as kept in GifStorage's folder; a
 * tap sends the file again. With autoLoad it reads the folder when it is shown.
 */
public class RecentEmojiAdapter extends UrlEmojiAdapter {

    public RecentEmojiAdapter(EmojiPopupWindow popupWindow, MiYuIMEService service, int itemWidth) {
        super(popupWindow, service, itemWidth);
    }

    /** The files of the recent folder, the latest first. */
    protected List<File> listFiles() {
        return GifStorage.listGifFiles();
    }

    public void reload() {
        setData(listFiles());
        notifyDataSetChanged();
    }

    /** Takes files or paths; null clears the list. */
    @Override
    public <T> void setData(List<T> list) {
        images.clear();
        if (list != null) {
            for (T item : list) {
                if (item instanceof File) {
                    images.add(((File) item).getAbsolutePath());
                } else if (item instanceof String) {
                    images.add((String) item);
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoLoad) {
            reload();
        }
    }
}
