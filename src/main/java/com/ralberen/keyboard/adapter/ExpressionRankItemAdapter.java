/*
 * Lists the packs of one ranking card. Each row is numbered from 1 by position and shows the
 * pack's name and cover. It also shows an added mark, read from ImageStorageManager each time the
 * row binds. Every row's height is forced to the itemHeight passed to the constructor. A click
 * reaches the AdapterView.OnItemClickListener with a null parent and the adapter position as both
 * position and id. setKeyword redraws only the rows whose pack id matches, and refresh redraws all
 * of them. Calling one of these is what makes a changed added state appear.
 */
package com.ralberen.keyboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one ranking card of the market: place, cover, name and whether the pack is added,
 * each row as tall as a third of the card.
 */
public class ExpressionRankItemAdapter extends RecyclerView.Adapter<ExpressionRankItemAdapter.ViewHolder> {
    private final int cardPosition;
    private final Context context;
    /**
     * Pixel height applied to each row's root when it is created.
     */
    private final int itemHeight;
    private final List<EmojiCategoryBean.ThemeBean> data = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;

    public ExpressionRankItemAdapter(int cardPosition, Context context, int itemHeight) {
        this.cardPosition = cardPosition;
        this.context = context;
        this.itemHeight = itemHeight;
    }

    /**
     * Copies the list; null empties the card.
     */
    public void setData(List<EmojiCategoryBean.ThemeBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Redraws the row of the pack whose id is given (the pack just added). */
    public void setKeyword(String keyword) {
        // Every matching row is redrawn, so duplicate ids each get a notify; a null keyword
        // matches nothing.
        for (int i = 0; i < data.size(); i++) {
            if (keyword != null && keyword.equals(data.get(i).id)) {
                notifyItemChanged(i);
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expression_rank_entry, parent, false);
        // Overrides whatever height the inflated layout declares.
        view.getLayoutParams().height = itemHeight;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EmojiCategoryBean.ThemeBean theme = data.get(position);
        // The place is position plus one: the first row shows 1 and the third shows 3.
        holder.rank.setText(String.valueOf(position + 1));
        holder.name.setText(theme.theme_name);
        // The mark is blank for a pack that is not added.
        holder.state.setText(ImageStorageManager.getInstance().isThemeAdded(theme.id) ? "已添加" : "");
        ImageLoader.loadImage(context, holder.image, theme.image, R.drawable.gif_default_for_candidate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Read when the click happens, not captured at bind, so a row that moved since
                    // binding reports its current place.
                    int p = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(null, v, p, p);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final ImageView image;
        final TextView name;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            rank = (TextView) itemView.findViewById(R.id.tv_rank);
            image = (ImageView) itemView.findViewById(R.id.iv_emoji);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            state = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
