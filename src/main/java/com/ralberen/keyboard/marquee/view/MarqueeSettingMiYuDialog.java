/*
 * Is set up through the chained setters before it is shown, and builds its controls in initView
 * from the given config, else the data helper's saved one, else a new MarqueeConfig. The controls
 * only report changes to the listener and the dialog stores nothing itself. Subclasses reshape the
 * panel by overriding baseSpeed and showsSizeAndDirection, which initView reads.
 */
package com.ralberen.keyboard.marquee.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.MarqueeConfig;
import com.ralberen.keyboard.core.MarqueeConstants;
import com.ralberen.keyboard.core.MarqueeDataHelper;
import com.ralberen.keyboard.core.MarqueeSettingListener;
import com.ralberen.keyboard.view.BaseDialogFragment;

import java.io.File;
import java.util.Arrays;

/**
 * The rolling marquee's settings panel: speed, text size, font, text colour, background colour
 * and direction. Each change goes at once to the listener (the screen saves and shows it).
 * The speed bar gives a factor of 0 to 3 (0 stops); the screen scales it by its base speed.
 */
public class MarqueeSettingMiYuDialog extends BaseDialogFragment {

    /**
     * May stay null: every handler checks it first, so a panel without a listener shows the values
     * but sends no change.
     */
    protected MarqueeSettingListener listener;
    protected MarqueeDataHelper dataHelper;
    protected MarqueeConfig config;
    protected Activity activity;

    public MarqueeSettingMiYuDialog setUpdateListener(MarqueeSettingListener listener) {
        this.listener = listener;
        return this;
    }

    public MarqueeSettingMiYuDialog setDataHelper(MarqueeDataHelper dataHelper) {
        this.dataHelper = dataHelper;
        return this;
    }

    public MarqueeSettingMiYuDialog setConfigBean(MarqueeConfig config) {
        this.config = config;
        return this;
    }

    public MarqueeSettingMiYuDialog setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public String getAddTag() {
        return getClass().getSimpleName();
    }

    @Override
    public int getStyle() {
        return R.style.WeslyDialog;
    }

    @Override
    public int getResourceId() {
        return R.layout.dialog_marquee_setting;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /** The speed a factor of 1 stands for (the rolling screen's pixels per tick). */
    protected int baseSpeed() {
        return MarqueeConstants.DEFAULT_SPEED;
    }

    /** Text size and direction rows are shown only where the screen uses them. */
    protected boolean showsSizeAndDirection() {
        return true;
    }

    @Override
    public void initView() {
        MarqueeConfig current = config != null ? config : (dataHelper != null ? dataHelper.getConfig() : new MarqueeConfig());
        SeekBar speedBar = (SeekBar) findView(R.id.sb_marquee_speed);
        // Speed becomes ten bar steps per factor: with a base speed of 4 and a saved speed of 6, 6
        // × 10 / 4 = 15, so the bar sits at 15, a factor of 1.5.
        speedBar.setProgress(Math.round(current.getSpeed() * 10f / baseSpeed()));
        speedBar.setOnSeekBarChangeListener(new Changes() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser keeps progress set from code from being sent back as a change.
                if (fromUser && listener != null) {
                    // Sends the factor, not a speed: position 15 goes out as 1.5 and the screen
                    // multiplies it by its base speed.
                    listener.onUpdateSpeed(progress / 10f);
                }
            }
        });
        SeekBar sizeBar = (SeekBar) findView(R.id.sb_marquee_text_size);
        // The bar holds whole numbers, so if the size has a fraction the cast drops it.
        sizeBar.setProgress((int) current.getTextSize());
        sizeBar.setOnSeekBarChangeListener(new Changes() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A zero position is never sent, so dragging to the far left keeps the last size
                // above zero.
                if (fromUser && listener != null && progress > 0) {
                    listener.onUpdateTextSize(progress);
                }
            }
        });
        // GONE takes the rows out of the layout, so their direction buttons, though still wired
        // below, cannot be tapped.
        int sizeAndDirection = showsSizeAndDirection() ? View.VISIBLE : View.GONE;
        findView(R.id.ll_marquee_size_row).setVisibility(sizeAndDirection);
        findView(R.id.ll_marquee_direction).setVisibility(sizeAndDirection);
        findView(R.id.tv_marquee_portrait).setOnClickListener(v -> {
            if (listener != null) listener.onUpdateDirection(true);
        });
        findView(R.id.tv_marquee_landscape).setOnClickListener(v -> {
            if (listener != null) listener.onUpdateDirection(false);
        });
        // Swatches send the index into the array, not the colour, so the screen must read the same
        // array for the index to match.
        addSwatches((LinearLayout) findView(R.id.ll_marquee_text_colors), MarqueeConstants.Companion.getSTextColorArray(), true);
        addSwatches((LinearLayout) findView(R.id.ll_marquee_bg_colors), MarqueeConstants.Companion.getSBgColorArray(), false);
        addFonts((LinearLayout) findView(R.id.ll_marquee_fonts));
    }

    /**
     * Width 0 with weight 1 makes all swatches share the row equally; the margins are raw pixels.
     * A colour string that Color.parseColor cannot read throws and stops the panel being built.
     */
    private void addSwatches(LinearLayout row, String[] colors, final boolean text) {
        for (int i = 0; i < colors.length; i++) {
            final int position = i;
            View swatch = new View(row.getContext());
            swatch.setBackgroundColor(Color.parseColor(colors[i]));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(4, 0, 4, 0);
            swatch.setOnClickListener(v -> {
                if (listener == null) return;
                if (text) {
                    listener.onUpdateTextColor(position);
                } else {
                    listener.onUpdateBg(position);
                }
            });
            row.addView(swatch, params);
        }
    }

    /** The default face first, then each font downloaded into the marquee font folder. */
    private void addFonts(LinearLayout row) {
        // The default entry sends an empty name at position 0; downloaded fonts are numbered from
        // 1.
        addFont(row, "默认", "", 0);
        File dir = ContextUtils.context().getExternalFilesDir("marquee/font");
        // getExternalFilesDir gives null when external storage is not available and listFiles
        // gives null when the folder cannot be read; either way only the default entry is shown.
        File[] fonts = dir == null ? null : dir.listFiles();
        if (fonts == null) return;
        // Sorting by path keeps the order, and so each font's position, the same on each opening
        // while the folder is unchanged.
        Arrays.sort(fonts);
        int position = 1;
        for (File font : fonts) {
            // Folders are skipped without using a position, so positions stay consecutive.
            if (font.isFile()) {
                addFont(row, font.getName(), font.getName(), position++);
            }
        }
    }

    private void addFont(LinearLayout row, String label, final String name, final int position) {
        TextView item = new TextView(row.getContext());
        item.setText(label);
        item.setTextColor(Color.WHITE);
        item.setPadding(16, 8, 16, 8);
        item.setOnClickListener(v -> {
            if (listener != null) listener.onUpdateFont(name, position);
        });
        row.addView(item);
    }

    /**
     * Empty touch-tracking methods, so each bar's listener needs only onProgressChanged.
     */
    private abstract static class Changes implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
