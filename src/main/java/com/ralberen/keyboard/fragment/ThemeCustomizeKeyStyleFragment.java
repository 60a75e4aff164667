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
 * The theme editor's key style page: a grid of key borders (rounded, in several colours) and a bar
 * for the keys' opacity (0 to 100 percent).
 */
public class ThemeCustomizeKeyStyleFragment extends ThemeCustomizeFragmentBase {

    private static final int[] BORDERS = {
            ThemeCustomizeMiYuAct.DEFAULT_BORDER_COLOR, 0xFF000000, 0xFFFFFFFF, 0xFF999999,
            0xFFFF6F61, 0xFFFFB74D, 0xFF81C784, 0xFF64B5F6};
    private static final int COLUMNS = 4;
    private static final int MAX_ALPHA = 100;

    private int alpha;
    private AbsDrawableBuilder selected;
    private final AbsDrawableBuilder[] builders = new AbsDrawableBuilder[BORDERS.length];
    private BaseAdapter adapter;

    public static ThemeCustomizeKeyStyleFragment newInstance(int alpha, AbsDrawableBuilder keyStyle) {
        ThemeCustomizeKeyStyleFragment fragment = new ThemeCustomizeKeyStyleFragment();
        fragment.alpha = alpha;
        fragment.selected = keyStyle;
        return fragment;
    }

    @Override
    protected int getItemHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_key_item_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (int i = 0; i < BORDERS.length; i++) {
            builders[i] = new GradientDrawableBuilder(ThemeCustomizeMiYuAct.CORNER_RADIUS, ThemeCustomizeMiYuAct.STROKE_WIDTH, new int[]{BORDERS[i]});
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        SeekBar alphaBar = new SeekBar(getActivity());
        alphaBar.setMax(MAX_ALPHA);
        alphaBar.setProgress(alpha);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && changeListener != null) {
                    alpha = progress;
                    changeListener.onValueChanged(ThemeCustomizeMiYuAct.ThemeCustomizeEvents.KEY_STYLE_ALPHA_EVENT, alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(alphaBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
                    changeListener.onValueChanged(ThemeCustomizeMiYuAct.ThemeCustomizeEvents.KEY_STYLE_BACKGROUND_EVENT, selected);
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
