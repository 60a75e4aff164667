/*
 * Shared base for the theme editor's pages. A subclass fills builders, may set selected and may
 * override barValue, then calls createSwatchPage while creating its view. The page reports user
 * moves of the bar and taps in the grid to the host activity, which is cast to
 * ThemeCustomizeListener on attach and dropped on detach. Events that fire while the page is
 * detached are skipped. SwatchAdapter draws each builder's drawable in a fixed-height cell and
 * rings the cell whose builder is the same object as selected.
 */
package com.ralberen.keyboard.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ralberen.keyboard.activity.ThemeCustomizeListener;

/**
 * A page of the theme editor: it reports each change to the editor activity (changeListener) and
 * sizes its grid items by getItemHeight.
 */
public abstract class ThemeCustomizeFragmentBase extends BaseMiYuFragment {
    private static final int COLUMNS = 4;
    protected Context context;
    protected ThemeCustomizeListener changeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement ThemeCustomizeListener; any other host fails here with
        // a ClassCastException.
        changeListener = (ThemeCustomizeListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks from the bar or the grid do not reach the activity; both
        // callbacks check it for null.
        changeListener = null;
    }

    /** Height of one item of the page's grid, in pixels. */
    protected abstract int getItemHeight();

    /**
     * Makes a grid inside the page's scroll view tall enough for all its rows of getItemHeight
     * items, so the grid itself never scrolls.
     */
    protected void setupFontGrid(GridView grid) {
        // Math.max keeps the divisor at least 1 when the grid reports no positive column count.
        int columns = Math.max(1, grid.getNumColumns());
        int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
        // This is ceiling division: 9 items in 4 columns give (9 + 3) / 4 = 3 rows.
        int rows = (count + columns - 1) / columns;
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        if (params != null && rows > 0) {
            // The height is the rows of items plus the gaps between them, so 3 rows of 100 px with
            // 10 px spacing give 320 px. With no items or no layout params, the height is left as
            // it was.
            params.height = rows * getItemHeight() + (rows - 1) * grid.getVerticalSpacing();
            grid.setLayoutParams(params);
        }
    }

    /**
     * The subclass must fill this before createSwatchPage, because the adapter and the click
     * handler index it directly.
     */
    protected AbsDrawableBuilder[] builders;
    /**
     * Compared by reference with the entries of builders, so a cell is ringed only when this holds
     * one of those same objects.
     */
    protected AbsDrawableBuilder selected;
    private BaseAdapter adapter;

    /** The value that a bar at this progress reports. */
    protected int barValue(int progress) {
        return progress;
    }

    /**
     * A page of swatches: a bar (0 to max, at progress) that reports barValue under barEvent, over
     * a grid of the builders' drawables whose pick is reported under gridEvent and ringed.
     */
    protected View createSwatchPage(int max, int progress, final String barEvent, final String gridEvent) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        SeekBar bar = new SeekBar(getActivity());
        bar.setMax(max);
        // The progress is set before the listener is attached, and the listener also requires
        // fromUser, so the start value is never reported as a change.
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && changeListener != null) {
                    changeListener.onValueChanged(barEvent, barValue(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        adapter = new SwatchAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes builders directly, since the adapter's items are that array
                // in order.
                selected = builders[position];
                // Redraws the cells so the ring moves from the old pick to the new one.
                adapter.notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onValueChanged(gridEvent, selected);
                }
            }
        });
        // A height of zero with weight 1 lets the grid take the space left under the bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private class SwatchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return builders.length;
        }

        @Override
        public Object getItem(int position) {
            return builders[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only if it is a FrameLayout, and its old swatch is removed
            // before the new one is added.
            FrameLayout cell = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(parent.getContext());
            cell.removeAllViews();
            cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
            View swatch = new View(parent.getContext());
            // Each bind asks the builder for a new drawable.
            swatch.setBackgroundDrawable(builders[position].createDrawable());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A tenth of the item height is left around the swatch so the ring background shows,
            // for example 5 px for a 50 px item.
            int inset = getItemHeight() / 10;
            params.setMargins(inset, inset, inset, inset);
            cell.addView(swatch, params);
            // This is reference equality; the else branch clears any ring that a recycled cell
            // still carries.
            if (builders[position] == selected) {
                cell.setBackgroundResource(R.drawable.theme_customize_grid_selected_ring);
            } else {
                cell.setBackgroundDrawable(null);
            }
            return cell;
        }
    }
}
