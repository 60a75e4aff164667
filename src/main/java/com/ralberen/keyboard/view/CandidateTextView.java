package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brinotro.chocolateime.Engine;

/**
 * The composing text of the candidate bar's popups. It never takes focus (the keyboard types into
 * the editor, not here), so it draws its own cursor when the cursor is on: a line at the
 * selection, which the cursor mode moves through the composing text. A highlight range marks the
 * part of the text already turned into words.
 */
public class CandidateTextView extends EditText {

    private Engine engine;
    private int highlightStart = -1;
    private int highlightEnd = -1;
    private final Paint highlightPaint = new Paint();
    private final Paint cursorPaint = new Paint();

    public CandidateTextView(Context context) {
        this(context, null);
    }

    public CandidateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setShowSoftInputOnFocus(false);
        setBackground(null);
        cursorPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density * 1.5f));
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    /**
     * Marks characters start to end (end exclusive); -1, -1 clears the mark. The range is kept
     * across setText.
     */
    public void setHighlightRange(int start, int end) {
        highlightStart = start;
        highlightEnd = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        int length = getText().length();
        if (layout != null && highlightStart >= 0 && highlightEnd > highlightStart && highlightStart < length) {
            int end = Math.min(highlightEnd, length);
            float left = layout.getPrimaryHorizontal(highlightStart) + getCompoundPaddingLeft();
            float right = layout.getPrimaryHorizontal(end) + getCompoundPaddingLeft();
            int line = layout.getLineForOffset(highlightStart);
            float top = layout.getLineTop(line) + getExtendedPaddingTop();
            float bottom = layout.getLineBottom(line) + getExtendedPaddingTop();
            highlightPaint.setColor(getCurrentTextColor());
            highlightPaint.setAlpha(0x33);
            canvas.drawRect(left, top, right, bottom, highlightPaint);
        }
        super.onDraw(canvas);
        if (layout != null && isCursorVisible()) {
            int offset = Math.max(0, Math.min(getSelectionStart(), length));
            int line = layout.getLineForOffset(offset);
            float x = layout.getPrimaryHorizontal(offset) + getCompoundPaddingLeft();
            float top = layout.getLineTop(line) + getExtendedPaddingTop();
            float bottom = layout.getLineBottom(line) + getExtendedPaddingTop();
            cursorPaint.setColor(getCurrentTextColor());
            canvas.drawLine(x, top, x, bottom, cursorPaint);
        }
    }
}
