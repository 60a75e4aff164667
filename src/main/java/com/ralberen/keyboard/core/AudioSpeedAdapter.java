/*
 * Shows speed strings in the platform's one-line list row and marks the chosen one through the
 * text view's selected state.
 */
package com.ralberen.keyboard.core;

import android.widget.TextView;

/**
 * The speed sheet's rows (AudioSpeedDialog): one speed a row, the player's current one selected.
 */
public class AudioSpeedAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectedPosition;

    public AudioSpeedAdapter() {
        super(android.R.layout.simple_list_item_1);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // All rows rebind, so the old and the new selection both redraw.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView text = helper.getView(android.R.id.text1);
        text.setText(item);
        // Subtracting the header count maps an adapter position to a speed index: with one header,
        // position 3 is speed 2.
        text.setSelected(helper.getAdapterPosition() - getHeaderLayoutCount() == selectedPosition);
    }
}
