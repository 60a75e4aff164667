/*
 * Draws a keyboard preview without any real key views. The height is split into equal bands: a
 * candidate strip on top and four key rows below. Key widths are multiples of a tenth of the
 * view's width, and each row is centred. Every setter only stores its value and invalidates, so
 * onDraw reads the latest background, alpha, size, colour and font.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralberen.keyboard.FontManager;

/**
 * The theme editor's live preview: a candidate strip and a QWERTY keyboard drawn over the view's
 * background with the chosen key backgrounds (letter keys, function keys and the strip), key
 * alpha, key text size (sp), colour and font.
 */
public class DrawKeyboardView extends View {

    /**
     * The "space" entry marks the wide key; it is drawn with no label and is never treated as a
     * function key.
     */
    private static final String[][] ROWS = {
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"⇧", "Z", "X", "C", "V", "B", "N", "M", "⌫"},
            {"123", ",", "space", "。", "↵"}};
    /**
     * The width unit is one tenth of the view. The top row's ten keys fill it exactly, and the
     * other rows are sized to fit the same ten units or fewer.
     */
    private static final int KEYS_PER_ROW = 10;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable normalKeyBg;
    private Drawable functionKeyBg;
    private Drawable candidateBg;
    private int keyAlpha = 255;

    public DrawKeyboardView(Context context) {
        this(context, null);
    }

    public DrawKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        setKeyTextSize(20);
    }

    /** One background for every key. */
    public void setKeyBackground(Drawable drawable) {
        // A null candidate background means the strip is skipped in onDraw, leaving the view's own
        // background showing there.
        setKeyBackgrounds(drawable, drawable, null);
    }

    /** Function keys, letter keys and the candidate strip. */
    public void setKeyBackgrounds(Drawable functionKey, Drawable normalKey, Drawable candidate) {
        functionKeyBg = functionKey;
        normalKeyBg = normalKey;
        candidateBg = candidate;
        invalidate();
    }

    public void setKeyAlpha(int alpha) {
        keyAlpha = alpha;
        invalidate();
    }

    public void setKeyTextSize(int sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setKeyTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** A FontManager font index (below 0: the default font). */
    public void setKeyTextFont(int font) {
        // If the font manager has no typeface for the index, the default font is used instead of
        // leaving the paint's typeface null.
        Typeface typeface = font < 0 ? Typeface.DEFAULT : FontManager.getInstance().getTypeface(font);
        textPaint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // There are five equal bands, for the strip plus four rows. A 500 px height gives 100 px
        // each; any remainder (height % 5) is left empty at the bottom.
        int rowHeight = height / (ROWS.length + 1);
        if (candidateBg != null) {
            drawKey(canvas, candidateBg, 0, 0, width, rowHeight, null);
        }
        // This is the inset on each side of a key, never below 2 px; a 1080 px width gives 6 px,
        // so neighbouring keys sit 12 px apart.
        int gap = Math.max(2, width / 160);
        float keyWidth = width / (float) KEYS_PER_ROW;
        for (int r = 0; r < ROWS.length; r++) {
            String[] row = ROWS[r];
            int top = rowHeight * (r + 1);
            float[] widths = new float[row.length];
            float total = 0;
            for (int k = 0; k < row.length; k++) {
                // Widths in tenths of the view: row 0 is 10×1, and row 1 is 9×1, centred with half
                // a unit at each end. Row 2 is shift and delete at 1.5 plus seven at 1, making 10.
                // Row 3 is four keys at 1.5 plus space at 4, making 10. At 1080 px, row 3 is 162
                // px keys and a 432 px space.
                widths[k] = keyWidth * ("space".equals(row[k]) ? 4f : (isFunctionKey(r, k) && r == 2 ? 1.5f : (r == 3 ? 1.5f : 1f)));
                total += widths[k];
            }
            // Centres the row; row 1 at 1080 px starts at (1080 - 972) / 2 = 54.
            float left = (width - total) / 2f;
            for (int k = 0; k < row.length; k++) {
                Drawable bg = isFunctionKey(r, k) ? functionKeyBg : normalKeyBg;
                String label = "space".equals(row[k]) ? "" : row[k];
                // Left and right are truncated to int; the accumulated left stays a float, so
                // rounding errors do not add up along the row.
                drawKey(canvas, bg, (int) left + gap, top + gap, (int) (left + widths[k]) - gap, top + rowHeight - gap, label);
                left += widths[k];
            }
        }
    }

    private static boolean isFunctionKey(int row, int index) {
        // The function keys are the first and last keys of row 2 and every row 3 key except space.
        return (row == 2 && (index == 0 || index == ROWS[2].length - 1)) || (row == 3 && !"space".equals(ROWS[3][index]));
    }

    private void drawKey(Canvas canvas, Drawable bg, int left, int top, int right, int bottom, String label) {
        if (bg != null) {
            bg.setBounds(left, top, right, bottom);
            // The alpha is set on the drawable itself. setKeyBackground passes the same drawable
            // for both key kinds, so that shared object gets the same alpha each time.
            bg.setAlpha(keyAlpha);
            bg.draw(canvas);
        }
        if (label != null && label.length() > 0) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative, so this centres the glyphs vertically: with ascent -40 and
            // descent 10, the baseline lands 15 px below the key's middle.
            float baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(label, (left + right) / 2f, baseline, textPaint);
        }
    }
}
