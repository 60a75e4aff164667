/*
 * Binds one page of tricks packs to rows showing cover and name, keeping its own copy of the list.
 * A tap opens ExpressionTricksDetailMiYuAct with the pack and TRICKS_TYPE but a null category id;
 * ExpressionTricksAdapter passes its categoryId instead. TRICKS_TYPE is package-visible so that
 * adapter uses the same value.
 */
package com.ralberen.keyboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ExpressionTricksDetailMiYuAct;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import java.util.ArrayList;
import java.util.List;

/** One page of the market's "tricks" packs: cover and name; a tap opens the pack. */
public class ExpressionTricksItemAdapter extends RecyclerView.Adapter<ExpressionTricksItemAdapter.ViewHolder> {
    /** The browser's source type of the tricks packs. */
    static final String TRICKS_TYPE = "2";

    /**
     * The constructor's context is used both to load covers and to start the detail; the launch
     * happens only if it is an Activity.
     */
    private final Context context;
    private final List<EmojiCategoryBean.ThemeBean> data = new ArrayList<>();

    public ExpressionTricksItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the list; null leaves the page empty.
     */
    public void setData(List<EmojiCategoryBean.ThemeBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expression_tricks, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured by the listener below, so a tap opens the pack bound at that time; each rebind
        // sets a new listener.
        final EmojiCategoryBean.ThemeBean theme = data.get(position);
        holder.name.setText(theme.theme_name);
        ImageLoader.loadImage(context, holder.cover, theme.image, R.drawable.gif_default_for_candidate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    // Unlike ExpressionTricksAdapter, no category id goes with packs opened from
                    // this page.
                    ExpressionTricksDetailMiYuAct.start((Activity) context, theme, TRICKS_TYPE, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The same ids from item_expression_tricks that ExpressionTricksAdapter reads.
            cover = (ImageView) itemView.findViewById(R.id.iv_tricks_cover);
            name = (TextView) itemView.findViewById(R.id.tv_tricks_name);
        }
    }
}
