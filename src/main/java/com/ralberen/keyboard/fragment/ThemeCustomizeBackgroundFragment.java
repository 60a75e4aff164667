package com.ralberen.keyboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct;
import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder;
import com.ralberen.keyboard.theme.drawables.GradientDrawableBuilder;

/**
 * The theme editor's background page: a grid of colours and gradients for the keyboard background
 * and a bar for the dark mask over it (0 clear to 255 black).
 */
public class ThemeCustomizeBackgroundFragment extends ThemeCustomizeFragmentBase {

    private static final int[][] BACKGROUNDS = {
            {0xFFFFFFFF}, {0xFFF2F2F2}, {0xFF333333}, {0xFF000000},
            {0xFFFFE4E1}, {0xFFE0F2F1}, {0xFFE3F2FD}, {0xFFFFF8E1},
            {0xFFFF9A9E, 0xFFFAD0C4}, {0xFFA1C4FD, 0xFFC2E9FB}, {0xFF84FAB0, 0xFF8FD3F4}, {0xFF434343, 0xFF000000}};
    private static final int COLUMNS = 4;
    private static final int MAX_MASK = 255;

    private int mask;
    private AbsDrawableBuilder selected;
    private final AbsDrawableBuilder[] builders = new AbsDrawableBuilder[BACKGROUNDS.length];
    private BaseAdapter adapter;

    public static ThemeCustomizeBackgroundFragment newInstance(int mask, AbsDrawableBuilder background) {
        ThemeCustomizeBackgroundFragment fragment = new ThemeCustomizeBackgroundFragment();
        fragment.mask = mask;
        fragment.selected = background;
        return fragment;
    }

    @Override
    protected int getItemHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_key_item_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            builders[i] = new GradientDrawableBuilder(BACKGROUNDS[i]);
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        SeekBar maskBar = new SeekBar(getActivity());
        maskBar.setMax(MAX_MASK);
        maskBar.setProgress(mask >>> 24);
        maskBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && changeListener != null) {
                    mask = progress << 24;
                    changeListener.onValueChanged(ThemeCustomizeMiYuAct.ThemeCustomizeEvents.BACKGROUND_MASK_EVENT, mask);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(maskBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        adapter = new SwatchAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = builders[position];
                adapter.notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onValueChanged(ThemeCustomizeMiYuAct.ThemeCustomizeEvents.BACKGROUND_DRAWABLE_EVENT, selected);
                }
            }
        });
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
            FrameLayout cell = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(parent.getContext());
            cell.removeAllViews();
            cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
            View swatch = new View(parent.getContext());
            swatch.setBackgroundDrawable(builders[position].createDrawable());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int inset = getItemHeight() / 10;
            params.setMargins(inset, inset, inset, inset);
            cell.addView(swatch, params);
            if (builders[position] == selected) {
                cell.setBackgroundResource(R.drawable.theme_customize_grid_selected_ring);
            } else {
                cell.setBackgroundDrawable(null);
            }
            return cell;
        }
    }
}
