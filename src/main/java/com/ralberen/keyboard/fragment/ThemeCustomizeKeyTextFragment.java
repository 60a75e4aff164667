/*
 * Lets the user tune the text on keyboard keys in a theme editor: its size through a seek bar, its
 * color through a color picker bar, and its typeface through a grid of fonts. newInstance packs
 * the starting values into the fragment arguments, and onCreate reads them back, so onCreate must
 * run before onCreateView hands them to the controls. Each control writes its value into the
 * shared textSize, textColor or fontIndex field and reports it through changeListener under a
 * key-text setting key. The inner font adapter reads fontIndex back to decide which grid cell gets
 * the selection ring.
 */
package com.ralberen.keyboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.FontManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.adapter.BaseGridAdapter;
import com.ralberen.keyboard.view.ColorPickerBar;

public class ThemeCustomizeKeyTextFragment extends ThemeCustomizeFragmentBase {
    /**
     * Smallest key text size. The seek bar's progress is an offset from this value, so progress 0
     * means size 12.
     */
    public static final int MIN_TEXT_SIZE = 12;
    public static final int DEFAULT_TEXT_SIZE = 20;
    /**
     * Font index for the default typeface. The first grid cell maps to this value.
     */
    public static final int NO_FONT = -1;
    public static final int MAX_FONT_INDEX = 26;

    private ScrollView scrollView;
    private GridView fontGrid;
    private FontAdapter fontAdapter;
    private SeekBar sizeSeekBar;
    private ColorPickerBar colorPicker;

    private int textSize;
    private int textColor;
    private int fontIndex;
    private AppContext appContext = AppContext.instance;

    private static final int UNSET_VALUE = 0;
    private static final int FONT_COUNT = 27;
    private static final int MAX_TEXT_SIZE_INDEX = 25;
    private static final String KEY_COLOR_ARG = "theme.customize.key-text.color";
    private static final String KEY_SIZE_ARG = "theme.customize.key-text.size";
    private static final String KEY_FONT_ARG = "theme.customize.key-text.font";

    /**
     * Stores the starting size, color and font in the argument bundle. The framework keeps
     * fragment arguments when it re-creates the fragment, and onCreate reads them back.
     */
    public static ThemeCustomizeKeyTextFragment newInstance(int size, int color, int font) {
        Bundle args = new Bundle();
        args.putInt(KEY_SIZE_ARG, size);
        args.putInt(KEY_COLOR_ARG, color);
        args.putInt(KEY_FONT_ARG, font);
        ThemeCustomizeKeyTextFragment fragment = new ThemeCustomizeKeyTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getItemHeight() {
        return context.getResources()
                .getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_key_item_height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // These defaults apply when there are no arguments or a key is missing: opaque black, size
        // 20, and the default font (-1).
        textColor = 0xFF000000;
        textSize = DEFAULT_TEXT_SIZE;
        fontIndex = NO_FONT;
        if (args != null) {
            textColor = args.getInt(KEY_COLOR_ARG, textColor);
            textSize = args.getInt(KEY_SIZE_ARG, textSize);
            fontIndex = args.getInt(KEY_FONT_ARG, NO_FONT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.theme_customize_key_text_fragment, container, false);
        scrollView = (ScrollView) root.findViewById(R.id.customize_fragment_scroll_view);
        fontGrid = (GridView) root.findViewById(R.id.customize_key_text_font_grid);
        fontAdapter = new FontAdapter(getBaseActivity());
        fontGrid.setAdapter(fontAdapter);
        setupFontGrid(fontGrid);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the clicked grid position into a font index, so position 0 gives -1 and
                // position 3 gives 2. It redraws the grid so the ring moves to the new cell, then
                // reports the change.
                fontIndex = fontAdapter.fontAt(position);
                fontAdapter.notifyDataSetChanged();
                changeListener.onValueChanged("theme.customize.key_text.font", fontIndex);
            }
        });
        sizeSeekBar = (SeekBar) root.findViewById(R.id.customize_key_text_size_seekbar);
        colorPicker = (ColorPickerBar) root.findViewById(R.id.customize_key_text_color_picker);

        // Progress 0..14 maps to sizes 12..26. A starting size of 20 puts the thumb at progress 8.
        // SeekBar clamps a size outside that range to the nearest end of the bar, but the textSize
        // field keeps the original value until the user drags.
        sizeSeekBar.setMax(14);
        sizeSeekBar.setProgress(textSize - MIN_TEXT_SIZE);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress changes are ignored, and only user input updates textSize.
                // For example, a drag to progress 5 stores and reports size 17.
                if (fromUser) {
                    textSize = progress + MIN_TEXT_SIZE;
                    changeListener.onValueChanged("theme.customize.key_text.size", textSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        colorPicker.setParentScrollView(scrollView);
        colorPicker.setOnColorChangedListener(new ColorPickerBar.OnColorChangedListener() {
            @Override
            public void onColorChanged(boolean isDragging, int color) {
                // Only changes flagged as dragging are stored in textColor and reported; all
                // others are dropped here.
                if (isDragging) {
                    textColor = color;
                    changeListener.onValueChanged("theme.customize.key_text.color", textColor);
                }
            }
        });
        // The picker gets the starting color only after its listener is attached.
        colorPicker.setColor(textColor);
        return root;
    }


    /**
     * Adapts the fixed list of fonts to the grid. Each cell shows its text in that cell's
     * typeface, and the cell whose font index equals the fragment's fontIndex gets a ring
     * background.
     */
    private class FontAdapter extends BaseGridAdapter {
        public FontAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected ThemeBaseHolder createViewHolder(int viewType, ViewGroup parent, LayoutInflater inflater) {
            View root = inflater.inflate(R.layout.theme_customize_key_font_grid_item, parent, false);
            return new FontViewHolder(root);
        }

        // Grid position 0 stands for the default font (-1)
        public Integer fontAt(int position) {
            return position - 1;
        }

        @Override
        protected void bindViewHolder(int position, ThemeBaseHolder holder) {
            // The typeface is looked up in FontManager by the cell's font index, which is -1 for
            // the first cell.
            int fontIndex = fontAt(position);
            FontViewHolder vh = (FontViewHolder) holder;
            vh.textView.setTypeface(FontManager.getInstance().getTypeface(fontIndex));
            // Compares against the outer fragment's current choice. Because of this, calling
            // notifyDataSetChanged after a click is enough to move the ring.
            boolean selected = fontIndex == ThemeCustomizeKeyTextFragment.this.fontIndex;
            if (selected) {
                vh.container.setBackgroundResource(R.drawable.theme_customize_grid_selected_ring);
            } else {
                // Clearing the background explicitly keeps a ring from staying on a holder whose
                // cell is no longer the selected one.
                vh.container.setBackgroundDrawable(null);
            }

        }

        @Override
        public int getCount() {
            // 27 cells, covering font indexes -1 through 25.
            return FONT_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // The item for a position is its font index, not a font object.
            return fontAt(position);
        }

        protected class FontViewHolder extends ThemeBaseHolder {
            public View itemView;
            public ViewGroup container;
            public TextView textView;

            public FontViewHolder(View itemView) {
                super(0);
                this.itemView = itemView;
                container = (ViewGroup) itemView.findViewById(R.id.item_container);
                textView = (TextView) itemView.findViewById(R.id.item_text);
            }

            @Override
            protected View getRootView() {
                return itemView;
            }
        }
    }
}
