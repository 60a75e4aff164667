/*
 * Inflates the platform single-choice row for each item and checks only the row whose position
 * equals the stored one; setting a new position rebinds every row so the old check clears.
 */
package com.ralberen.keyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The rows of a single-choice list dialog: one text each, the chosen row checked.
 */
public class SingleChoiceAdapter extends BaseGridAdapter<String> {

    /**
     * -1 matches no row, so nothing is checked until a position is set.
     */
    private int checkedPosition = -1;

    public SingleChoiceAdapter(Context context, List<String> items) {
        super(context);
        setItems(items);
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected ThemeBaseHolder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
        // The root of this platform layout is a CheckedTextView, so the cast holds and the row
        // itself carries the check mark.
        return new RowHolder((CheckedTextView) inflater.inflate(
                android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    protected void bindViewHolder(int position, ThemeBaseHolder holder) {
        CheckedTextView row = ((RowHolder) holder).row;
        row.setText(items.get(position));
        // Any position outside the list, such as -1, leaves every row unchecked.
        row.setChecked(position == checkedPosition);
    }

    private static final class RowHolder extends ThemeBaseHolder {
        final CheckedTextView row;

        RowHolder(CheckedTextView row) {
            super(0);
            this.row = row;
        }

        @Override
        protected View getRootView() {
            return row;
        }
    }
}
