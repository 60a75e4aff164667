/*
 * Shows candidates in a RecyclerView column, one single-line TextView per row, and reports taps to
 * the listener with the row's adapter position and text. setCandidates copies the given list into
 * the adapter's own list, and setSelectedIndex marks one row; both rebind every row through
 * notifyDataSetChanged. onBindViewHolder highlights the row whose position equals selectedIndex
 * and attaches a click listener that looks up the position only when the tap happens.
 */
package com.ralberen.keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical candidate column beside the keyboard (R.id.rv_candidate_vert): one row per
 * candidate; a tap hands the row's index and text to the listener. The selected row is shown
 * highlighted.
 */
public class VertCandidateAdapter extends RecyclerView.Adapter<VertCandidateAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int i, CharSequence sequence);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final Context context;
    /**
     * The adapter owns this list: setCandidates copies into it, so later changes to the caller's
     * list don't show, while getCandidates hands out this same list rather than a copy.
     */
    private final List<CharSequence> candidates = new ArrayList<CharSequence>();
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int selectedIndex = -1;
    private OnItemClickListener onItemClickListener;

    public VertCandidateAdapter(Context context, InputMethodService service) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setCandidates(List<CharSequence> list) {
        candidates.clear();
        if (list != null) {
            candidates.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<CharSequence> getCandidates() {
        return candidates;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * -1 clears the selection.
     */
    public void setSelectedIndex(int index) {
        // Any value outside 0..size-1 likewise highlights nothing, since no bound position can
        // equal it.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // 8 dp turned into pixels for this display, e.g. 16 px on a screen with density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setSingleLine(true);
        // Full width makes the whole row one tap target across the column.
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(candidates.get(position));
        // Selection state and color are set on every bind, because a recycled row keeps whatever a
        // previous position gave it.
        holder.text.setSelected(position == selectedIndex);
        holder.text.setTextColor(position == selectedIndex ? 0xFF1E88E5 : 0xFF333333);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, because rows can move
                // after binding; NO_POSITION appears while the data has changed and no layout has
                // run yet, and then the tap is dropped.
                int index = holder.getAdapterPosition();
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(index, candidates.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return candidates.size();
    }
}
