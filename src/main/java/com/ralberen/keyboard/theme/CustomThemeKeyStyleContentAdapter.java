/*
 * Shows the key-style pictures of one group, one ImageView per AbsDrawableBuilder, and tracks one
 * selected row. setData replaces the list and clears the selection. onBindViewHolder draws each
 * builder's picture, with a stroke border on the selected row. A tap records the row, redraws the
 * list and passes the builder to the OnItemClick listener, with a type string chosen by whether
 * the builder is a NetWorkDrawableBuilder.
 */
package com.ralberen.keyboard.theme;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder;
import com.ralberen.keyboard.theme.drawables.NetWorkDrawableBuilder;
import com.ralberen.keyboard.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The key styles of one group of the theme editor, one picture each; a tap selects one and tells
 * the listener with the group's type (server pictures ThemeCustomKeyStyleAdapter.CLOUD_TYPE, the
 * built-in ones LOCAL_TYPE).
 */
public class CustomThemeKeyStyleContentAdapter extends RecyclerView.Adapter<CustomThemeKeyStyleContentAdapter.ViewHolder> {
    private static final int ITEM_HEIGHT_DP = 48;
    private static final int SELECTED_BORDER_DP = 2;

    private final List<AbsDrawableBuilder> builders = new ArrayList<>();
    private OnItemClick onItemClick;
    /**
     * -1 means no row is selected, so no bound position matches it and no row gets a border.
     */
    private int selectedPosition = -1;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setData(List<AbsDrawableBuilder> list) {
        builders.clear();
        if (list != null) {
            builders.addAll(list);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /** Clears the selection (another group was chosen). */
    public void reset() {
        // Only the field changes; rows already on screen keep their border until they are bound
        // again.
        selectedPosition = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DrawableUtils.dpToPx(ITEM_HEIGHT_DP)));
        // Insets the picture by twice the border width, so a 2 dp stroke meets 4 dp of padding and
        // a 2 dp gap stays between the picture and the border drawn on the background.
        int padding = DrawableUtils.dpToPx(SELECTED_BORDER_DP * 2);
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AbsDrawableBuilder builder = builders.get(position);
        holder.image.setImageDrawable(builder.createDrawable());
        // Rows are recycled, so the background is set in both branches; otherwise a reused row
        // would keep an earlier row's border.
        if (position == selectedPosition) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(DrawableUtils.dpToPx(SELECTED_BORDER_DP), Color.parseColor("#FF6BA4FF"));
            holder.image.setBackground(border);
        } else {
            holder.image.setBackground(null);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time, because the position passed to the bind
                // can be stale once the list has changed.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (onItemClick != null) {
                    onItemClick.onClickConfirm(builder, builder instanceof NetWorkDrawableBuilder
                            ? ThemeCustomKeyStyleAdapter.CLOUD_TYPE : ThemeCustomKeyStyleAdapter.LOCAL_TYPE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return builders.size();
    }

    public interface OnItemClick {
        void onClickConfirm(AbsDrawableBuilder drawableBuilder, String type);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
