package com.ralberen.keyboard.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The expression panel's "recent" grid: the GIFs sent lately, as kept in GifStorage's folder; a
 * tap sends the file again. With autoLoad it reads the folder when it is shown.
 */
public class RecentEmojiAdapter extends BasePageAdapter<UrlEmojiAdapter.ItemHolder, String> {
    protected final EmojiPopupWindow popupWindow;
    protected final MiYuIMEService service;
    protected final int itemWidth;
    protected final List<String> paths = new ArrayList<>();

    public RecentEmojiAdapter(EmojiPopupWindow popupWindow, MiYuIMEService service, int itemWidth) {
        this.popupWindow = popupWindow;
        this.service = service;
        this.itemWidth = itemWidth;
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
        paths.clear();
        if (list != null) {
            for (T item : list) {
                if (item instanceof File) {
                    paths.add(((File) item).getAbsolutePath());
                } else if (item instanceof String) {
                    paths.add((String) item);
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

    @Override
    public UrlEmojiAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_emoji_item, parent, false);
        view.findViewById(R.id.item_emoji).setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemWidth));
        return new UrlEmojiAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(UrlEmojiAdapter.ItemHolder holder, int position) {
        final String path = paths.get(position);
        ImageLoader.loadImage(service, holder.image, path, com.ralberen.biz.R.drawable.gif_default_for_candidate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.sendEmoji(path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
