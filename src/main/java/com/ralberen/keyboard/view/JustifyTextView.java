/*
 * Replaces TextView drawing with its own loop over the layout's lines. It keeps the layout's line
 * breaks and baselines and changes only the horizontal placement.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A text view whose lines fill the whole width: the space left on a wrapped line is spread between
 * its characters. The last line of each paragraph stays as it is.
 */
public class JustifyTextView extends AppCompatTextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the text has been laid out there are no lines to justify, so the default drawing
        // is used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // super.onDraw is not called on this path, so the paint needs the current colour and
        // drawable state set by hand.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            // A line ending in a newline, or the last line, closes a paragraph and is drawn
            // left-aligned without stretching.
            boolean paragraphEnd = i == lineCount - 1 || line.endsWith("\n");
            if (line.endsWith("\n")) {
                // The newline is dropped so it is neither drawn nor counted when the gaps are
                // shared out.
                line = line.substring(0, line.length() - 1);
            }
            float y = getPaddingTop() + layout.getLineBaseline(i);
            float x = getPaddingLeft();
            // A line of one character has no gaps to spread space into, and would divide by zero
            // below.
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, x, y, paint);
                continue;
            }
            // The leftover width is spread evenly over the gaps between characters: a 300 px
            // width, a 270 px line and 7 characters give 30 / 6 = 5 px extra per gap.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            for (int c = 0; c < line.length(); c++) {
                String ch = String.valueOf(line.charAt(c));
                canvas.drawText(ch, x, y, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
