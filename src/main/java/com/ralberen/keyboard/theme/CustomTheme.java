package com.ralberen.keyboard.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.util.ColorUtils;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.BaseAnimDrawable;
import com.cyralin.llibrary.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * A theme package on disk (downloaded or made in the editor): the style custom_theme with the
 * package's images (named by ThemeKeys / TopContainerItem) and fonts over it.
 */
public class CustomTheme extends DefaultTheme {

    /** Folder of the theme packages, one folder per signature. */
    public static final String THEMES_DIR = "themes";
    /** Background picture of the keyboard inside a package. */
    public static final String KEYBOARD_BG_FILE = ThemeKeys.KEYBOARD_BG + ".png";
    /** Background of the letter keys inside a package. */
    public static final String KEY_BG_FILE = "key_bg.png";
    /** Picture of the keyboard shown in the theme lists. */
    public static final String PREVIEW_FILE = "preview.png";
    /** Key text settings of a package made in the theme editor. */
    public static final String CONFIG_FILE = "theme.properties";
    public static final String KEY_TEXT_COLOR = "KEY_TEXT_COLOR";
    public static final String KEY_TEXT_SIZE = "KEY_TEXT_SIZE";
    public static final String KEY_TEXT_FONT = "KEY_TEXT_FONT";
    /** Present in a package that needs VIP. */
    public static final String VIP_FILE = "vip";
    /** Key sound inside a package whose config names none (ThemeConfigKeys.themeSound). */
    public static final String DEFAULT_SOUND_FILE = "sound.wav";
    /** The loaded package's key sound file, as its config names it (null: the default name). */
    public static String themeSoundFile;

    private final File themeDir;
    /** The theme editor's font of the loaded package's keys (FontManager's index), -1 for none. */
    public static int keyTextFont = -1;
    /** ANIMATION_BG_ELEMENT_TYPES of the package's config. */
    private String animationTypes;

    protected CustomTheme(Context context, String signature) {
        super(context);
        themeDir = getThemeDir(context, signature);
    }

    public static File getThemeDir(Context context, String signature) {
        return new File(new File(context.getFilesDir(), THEMES_DIR), signature == null ? "" : signature);
    }

    public static BaseTheme createTheme(Context context, boolean temp) {
        CustomTheme theme = new CustomTheme(context, ThemeManager.getThemeName());
        theme.load();
        return theme;
    }

    @Override
    protected void load() {
        currentDir = themeDir;
        super.load();
        themeCustomFlag = true;
        Drawable background = loadFile(KEYBOARD_BG_FILE);
        if (background != null) {
            customKeyboardBackground = background;
            customBackgroundEnabled = true;
            backgroundDrawable = background;
            // One picture spans the candidate bar and the keyboard: each area draws it through
            // its own animated background.
            candidateKeyboardView = BaseAnimDrawable.create(background);
            popupKeyboardView = BaseAnimDrawable.create(background);
            symbolKeyboardView = BaseAnimDrawable.create(background);
        }
        Drawable keyPreview = loadFile(ThemeKeys.KEY_PREVIEW_BG_PNG);
        if (keyPreview != null) {
            popupBackground = keyPreview;
        }
        Drawable keyBg = loadFile(KEY_BG_FILE);
        if (keyBg != null) {
            keyBackground = keyBackgroundPressed = normalKeyDrawable = pressedKeyDrawable = keyBg;
        }
        loadConfig();
        // The package's own key sound replaces the chosen one while the theme is in use.
        if (new File(themeDir, themeSoundFile == null ? DEFAULT_SOUND_FILE : themeSoundFile).isFile()) {
            applySoundSelection();
        } else {
            applyDefaultSound();
        }
        themeItems = loadAnimatedElements();
        effectValue = themeItems != null ? 1 : 0;
        customFontPath = hasFont() ? themeDir.getAbsolutePath() : null;
        ThemeManager.vipTheme = new File(themeDir, VIP_FILE).exists();
    }

    private void loadConfig() {
        themeSoundFile = null;
        animationTypes = null;
        keyTextFont = -1;
        File file = new File(themeDir, CONFIG_FILE);
        if (!file.isFile()) {
            return;
        }
        Properties config = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                config.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String color = config.getProperty(KEY_TEXT_COLOR);
        if (color != null) {
            keyTextColorSilverBase = keyTextColor = textColor = spaceTextColor = panelKeyTextColor =
                    customColor = themeCustomColor = Integer.parseInt(color);
        }
        themeSoundFile = config.getProperty(ThemeConfigKeys.themeSound);
        animationTypes = config.getProperty(ThemeConfigKeys.animationBgElementTypes);
        String font = config.getProperty(KEY_TEXT_FONT);
        if (font != null) {
            keyTextFont = Integer.parseInt(font);
        }
        String size = config.getProperty(KEY_TEXT_SIZE);
        if (size != null) {
            keyTextSizeDp = Integer.parseInt(size);
        }
    }

    /**
     * The animated elements of the background: the config's ANIMATION_BG_ELEMENT_TYPES lists one
     * animation type per layer (SunTimeAnimDrawable's types); a layer is one picture, or its run of
     * segment pictures. Null when the package has none.
     */
    private ThemeItem[] loadAnimatedElements() {
        if (animationTypes == null || animationTypes.trim().isEmpty()) {
            return null;
        }
        String[] types = animationTypes.split(",");
        List<ThemeItem> items = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            int type;
            try {
                type = Integer.parseInt(types[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            List<Drawable> frames = new ArrayList<>();
            Drawable layer = loadFile(String.format(Locale.US,
                    ThemeConfigKeys.keyboardAnimatedBgElementLayerFormat, i) + ThemeConfigKeys.pngSuffix);
            if (layer != null) {
                frames.add(layer);
            } else {
                for (int j = 0; ; j++) {
                    Drawable segment = loadFile(String.format(Locale.US,
                            ThemeConfigKeys.keyboardAnimatedBgElementLayerSegmentFormat, i, j) + ThemeConfigKeys.pngSuffix);
                    if (segment == null) {
                        break;
                    }
                    frames.add(segment);
                }
            }
            if (!frames.isEmpty()) {
                items.add(new ThemeItem(type, frames.toArray(new Drawable[0])));
            }
        }
        return items.isEmpty() ? null : items.toArray(new ThemeItem[0]);
    }

    private boolean hasFont() {
        return new File(themeDir, CUSTOM_FONT).isFile() || new File(themeDir, CUSTOM_FONT_ZH).isFile()
                || new File(themeDir, CUSTOM_FONT_EN).isFile();
    }

    private Drawable loadFile(String name) {
        return loadFile(themeDir, name);
    }

    /** Folder of the loaded custom theme, where createDrawable looks for package images. */
    private static File currentDir;

    private static Drawable loadFile(File dir, String name) {
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap == null ? null : new BitmapDrawable(AppContext.context.getResources(), bitmap);
    }

    /** Rounded rectangle of one colour; the radii are in dp, clockwise from the top left. */
    public static Drawable createDrawable(int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float tl = DrawableUtils.dpToPx(topLeft), tr = DrawableUtils.dpToPx(topRight);
        float br = DrawableUtils.dpToPx(bottomRight), bl = DrawableUtils.dpToPx(bottomLeft);
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return drawable;
    }

    /** The package's image of that name, else the built-in resource, tinted when a colour is given. */
    public static Drawable createDrawable(String fileName, int resId, int tintColor, boolean adjustBrightness) {
        Drawable drawable = ThemeManager.isCustomThemeActive() ? loadFile(currentDir, fileName) : null;
        if (drawable != null) {
            return drawable;
        }
        return tint(resId == 0 ? null : ResourceUtils.getDrawable(resId), tintColor, adjustBrightness);
    }

    public static Drawable createDrawable(String fileName, Drawable drawable, int tintColor, boolean adjustBrightness) {
        Drawable loaded = ThemeManager.isCustomThemeActive() ? loadFile(currentDir, fileName) : null;
        if (loaded != null) {
            return loaded;
        }
        return tint(drawable, tintColor, adjustBrightness);
    }

    private static Drawable tint(Drawable drawable, int tintColor, boolean adjustBrightness) {
        if (drawable == null || tintColor == 0) {
            return drawable;
        }
        Drawable copy = drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable().mutate();
        int color = adjustBrightness ? ColorUtils.adjustBrightness(tintColor, true) : tintColor;
        copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return copy;
    }

    @Override
    protected int getThemeStyle() {
        return R.style.custom_theme;
    }
}
