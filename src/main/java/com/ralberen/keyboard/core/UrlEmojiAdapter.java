/*
 * Turns a list of EmojiBean items into a flat list of image strings and shows them as square cells
 * in a RecyclerView grid. Binding a cell loads its string through ImageLoader with a placeholder
 * drawable. A tap passes that same string to the popup window's sendEmoji.
 */
package com.ralberen.keyboard.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.EmojiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the expression panel showing images from the server (a GIF tab, the liked images);
 * a tap sends the image into the field. The grid keeps the images' addresses (or local paths).
 */
public class UrlEmojiAdapter extends BasePageAdapter<UrlEmojiAdapter.ItemHolder, EmojiBean> {
    protected final EmojiPopupWindow popupWindow;
    protected final MiYuIMEService service;
    protected final int itemWidth;
    /**
     * Holds one string per cell, by position.
     */
    protected final List<String> images = new ArrayList<>();

    public UrlEmojiAdapter(EmojiPopupWindow popupWindow, MiYuIMEService service, int itemWidth) {
        this.popupWindow = popupWindow;
        this.service = service;
        this.itemWidth = itemWidth;
    }

    /** Keeps the images of the list's EmojiBean items; null clears it. */
    @Override
    public <T> void setData(List<T> list) {
        images.clear();
        if (list != null) {
            for (T item : list) {
                // Items of any other type are dropped, so positions count only EmojiBean items.
                // For example, a list of [bean A, "x", bean B] gives two cells, with B at position
                // 1.
                if (item instanceof EmojiBean) {
                    images.add(((EmojiBean) item).image);
                }
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_emoji_item, parent, false);
        ImageView image = view.findViewById(R.id.item_emoji);
        // Width and height are both itemWidth, so each cell is a square of that many pixels.
        image.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemWidth));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The click listener is set again on every bind. A recycled holder therefore sends the
        // image of its current position, not an earlier one.
        final String image = images.get(position);
        ImageLoader.loadImage(service, holder.image, image, com.ralberen.biz.R.drawable.gif_default_for_candidate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a popup window, a tap does nothing.
                if (popupWindow != null) {
                    popupWindow.sendEmoji(image);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_emoji);
        }
    }
}
