package com.ralberen.keyboard.theme.init;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.theme.BaseTheme;
import com.ralberen.keyboard.theme.ThemeManager;
import com.cyralin.llibrary.utils.ResourceUtils;

/**
 * Makes the key styles of the loaded theme: letter keys take the theme's key background and text
 * colour, function keys (negative codes and modifiers) the function-key background and colour.
 * Styles are kept until the next theme loads (ThemeLoadUtils.reloadDefaults).
 */
public final class KeyStyleProvider {

    public static final KeyStyleProvider INSTANCE = new KeyStyleProvider();

    private static final int CODE_DELETE = -5;
    private static final int CODE_ENTER = 10;
    private static final int CODE_SPACE = 32;

    private final SparseArray<KeyStyle> styles = new SparseArray<>();

    private KeyStyleProvider() {
    }

    /** Forgets the styles of the previous theme. */
    public void clear() {
        styles.clear();
    }

    /** The style of a key of the keyboard view. */
    public KeyStyle getStyle(boolean qwerty, Keyboard.Key key) {
        int code = key.codes != null && key.codes.length > 0 ? key.codes[0] : 0;
        return getStyleFor(qwerty ? 1 : 0, code, key.modifier || code < 0);
    }

    /** The style of a key of the keyboard in the given keyboard state. */
    public KeyStyle getStyleForKey(int state, Keyboard.Key key) {
        return getStyle(false, key);
    }

    /** The style of the key with this code in the given keyboard state. */
    public KeyStyle getStyleFor(int state, int code) {
        return getStyleFor(state, code, code < 0);
    }

    private KeyStyle getStyleFor(int state, int code, boolean function) {
        int id = (code << 2) | (function ? 2 : 0) | (state & 1);
        KeyStyle style = styles.get(id);
        if (style == null) {
            style = createStyle(code, function);
            styles.put(id, style);
        }
        return style;
    }

    private KeyStyle createStyle(int code, boolean function) {
        Drawable background = function ? ThemeManager.createIconKeyBackground() : ThemeManager.createTextKeyBackground();
        int normal = function ? BaseTheme.functionKeyTextColor : BaseTheme.keyTextColorSilverBase;
        int on = BaseTheme.keyTextColorSwitchOnSilver;
        int[] colors = {normal, BaseTheme.keyPressedColor, on, on};
        return new KeyStyle(new Rect(), background, colors, BaseTheme.keyPressedColor, iconsFor(code));
    }

    private BitmapDrawable[] iconsFor(int code) {
        if (code == CODE_DELETE) {
            return getDeleteDrawables();
        }
        if (code == CODE_ENTER) {
            return new BitmapDrawable[]{toBitmap(getEnterIcon(false)), toBitmap(getEnterIcon(true))};
        }
        if (code == CODE_SPACE) {
            return getKeyDrawables(false);
        }
        return null;
    }

    /** The icon of the delete key (the -114 lock key turns into one). */
    public Drawable getIcon(int state) {
        return getDeleteDrawable(false);
    }

    /** The space key's icons: inactive, active. */
    public BitmapDrawable[] getKeyDrawables(boolean active) {
        BitmapDrawable space = toBitmap(BaseTheme.spaceKeyBackground);
        if (space == null) {
            return null;
        }
        return new BitmapDrawable[]{space, space};
    }

    /** What is drawn over the space key (the keyboard logo). */
    public Drawable getOverlayDrawable(boolean active) {
        return BaseTheme.keyboardLogo;
    }

    public Drawable getDeleteDrawable(boolean active) {
        return BaseTheme.deleteIcon != null ? BaseTheme.deleteIcon : ResourceUtils.getDrawable(R.drawable.del_icon);
    }

    public Drawable getEnterIcon(boolean active) {
        return BaseTheme.enterIcon != null ? BaseTheme.enterIcon : ResourceUtils.getDrawable(R.drawable.ic_blossomtxt_pop_enter);
    }

    private BitmapDrawable[] getDeleteDrawables() {
        BitmapDrawable delete = toBitmap(getDeleteDrawable(false));
        return delete == null ? null : new BitmapDrawable[]{delete, delete};
    }

    private static BitmapDrawable toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(AppContext.context.getResources(), bitmap);
    }
}
