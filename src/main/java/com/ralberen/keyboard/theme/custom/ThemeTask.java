/*
 * Builder collects the editor's choices and build hands them to a ThemeTask, whose execute writes
 * a new theme folder in one pass. The background is rendered at the keyboard view's size, or 1080
 * by 720 without one. The key style picture, the preview, the Properties config and the VIP marker
 * follow it. The signature field is set only after every step has succeeded, so getSignature
 * returns null before a run or after one that threw.
 */
package com.ralberen.keyboard.theme.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.core.BaseTask;
import com.ralberen.keyboard.theme.CustomTheme;
import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Saves a theme made in the editor as a theme package (CustomTheme's folder): the keyboard
 * background with its mask, the key style picture with its alpha, the key text settings, a preview
 * of the editor's keyboard, and a VIP mark when a VIP background was used.
 */
public class ThemeTask extends BaseTask {
    public static final String SIGNATURE_PREFIX = "custom_";

    /**
     * Used for the background when no view is given or the view is not laid out yet (width or
     * height 0).
     */
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 720;
    /**
     * The key style picture always has this fixed 96 by 128 pixel size, whatever the view's size.
     */
    private static final int KEY_WIDTH = 96;
    private static final int KEY_HEIGHT = 128;

    private final Builder builder;
    private String signature;

    private ThemeTask(Builder builder) {
        this.builder = builder;
    }

    /** The new theme's signature, once the task has run. */
    public String getSignature() {
        return signature;
    }

    @Override
    public void execute() throws Exception {
        String name = SIGNATURE_PREFIX + System.currentTimeMillis();
        File dir = CustomTheme.getThemeDir(AppContext.context, name);
        // An existing folder is reused; if mkdirs fails, nothing is written and the run throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        View view = builder.keyboardView;
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;

        // Drawn at full alpha; a null drawable, such as a network background not yet cached,
        // leaves a fully transparent picture.
        Bitmap background = render(builder.background.createDrawable(), width, height, 255);
        // A mask of 0 means none; otherwise drawColor blends the colour over the picture, so a
        // half-alpha black such as 0x80000000 darkens it.
        if (builder.backgroundMask != 0) {
            new Canvas(background).drawColor(builder.backgroundMask);
        }
        save(background, new File(dir, CustomTheme.KEYBOARD_BG_FILE));
        checkCancel();
        if (builder.keyStyle != null) {
            // Percent to 0..255 with integer division: 50 gives 50*255/100 = 127, and 100 gives
            // 255.
            save(render(builder.keyStyle.createDrawable(), KEY_WIDTH, KEY_HEIGHT,
                    builder.keyStyleAlpha * 255 / 100), new File(dir, CustomTheme.KEY_BG_FILE));
        }
        if (view != null && view.getWidth() > 0) {
            Bitmap preview = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(preview));
            save(preview, new File(dir, CustomTheme.PREVIEW_FILE));
        }
        Properties config = new Properties();
        // Values are stored as decimal strings, so a colour such as 0xFFFFFFFF is written as -1;
        // an unset font stays -1 and an unset size 0.
        config.setProperty(CustomTheme.KEY_TEXT_COLOR, String.valueOf(builder.keyTextColor));
        config.setProperty(CustomTheme.KEY_TEXT_SIZE, String.valueOf(builder.keyTextSize));
        config.setProperty(CustomTheme.KEY_TEXT_FONT, String.valueOf(builder.keyTextFont));
        OutputStream out = new FileOutputStream(new File(dir, CustomTheme.CONFIG_FILE));
        try {
            config.store(out, null);
        } finally {
            out.close();
        }
        // createNewFile also returns false when the marker already exists, which counts as a
        // failure too.
        if (builder.vip && !new File(dir, CustomTheme.VIP_FILE).createNewFile()) {
            throw new IOException("cannot mark " + dir);
        }
        // Set last so that a failed step leaves the signature null; files written before the
        // failure stay in the folder.
        signature = name;
    }

    /**
     * Scales the drawable to fill the whole bitmap and sets the alpha on the drawable itself
     * before drawing.
     */
    private static Bitmap render(Drawable drawable, int width, int height, int alpha) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.setAlpha(alpha);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        // The stream is closed in finally even if compress throws; the quality value 100 has no
        // effect on lossless PNG.
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Only the background and the key text colour are required; keyStyleAlpha starts at 100
     * percent, keyTextFont at -1 and backgroundMask at 0, meaning no mask.
     */
    public static class Builder {
        private final AbsDrawableBuilder background;
        private final int keyTextColor;
        private int keyTextSize;
        private int keyStyleAlpha = 100;
        private int backgroundMask;
        private AbsDrawableBuilder keyStyle;
        private int keyTextFont = -1;
        private boolean vip;
        private View keyboardView;

        public Builder(AbsDrawableBuilder background, int keyTextColor) {
            this.background = background;
            this.keyTextColor = keyTextColor;
        }

        public Builder keyTextSize(int keyTextSize) {
            this.keyTextSize = keyTextSize;
            return this;
        }

        /** Percent, 0 to 100. */
        public Builder keyStyleAlpha(int keyStyleAlpha) {
            this.keyStyleAlpha = keyStyleAlpha;
            return this;
        }

        public Builder backgroundMask(int backgroundMask) {
            this.backgroundMask = backgroundMask;
            return this;
        }

        public Builder keyStyleBuilder(AbsDrawableBuilder keyStyle) {
            this.keyStyle = keyStyle;
            return this;
        }

        public Builder keyTextFont(int keyTextFont) {
            this.keyTextFont = keyTextFont;
            return this;
        }

        public Builder vip(boolean vip) {
            this.vip = vip;
            return this;
        }

        public Builder keyboardView(View keyboardView) {
            this.keyboardView = keyboardView;
            return this;
        }

        public ThemeTask build() {
            return new ThemeTask(this);
        }
    }
}
