/*
 * Draws an optional bitmap inside a rectangle and flows a string around it. The setters store the
 * bitmap or text and call requestLayout; onMeasure clears textLines and rebuilds them through
 * layoutText, which splits the text into TextLine rows, each with an x and a baseline. onDraw then
 * paints the bitmap into bounds and each stored row with textPaint. Rows are rebuilt only while
 * measuring, so bounds must be set before the layout pass.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a bitmap and lays the text out in lines that flow around it.
 */
public class SurroundTextView extends View {
	/**
	 * bounds of the image
	 */
	private final Rect bounds = new Rect();
	/**
	 * reused to measure text ranges
	 */
	private final Rect tempRect = new Rect();
	/**
	 * screen density used to scale the bitmap
	 */
	private int density = 160;
	/**
	 * brush to draw text
	 */
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SurroundTextView(Context context) {
		super(context);
		init();
	}

	public SurroundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SurroundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Replaces the default of 160 with the device's dpi, which updateBounds passes to
		// getScaledWidth and getScaledHeight.
		density = getResources().getDisplayMetrics().densityDpi;

		// Created here so the list exists before the first onMeasure, which clears it.
		textLines = new ArrayList<TextLine>();

		// Paint.setTextSize takes pixels, so the text is 20 px at any density.
		textPaint.setTextSize(20f);
		textPaint.setColor(Color.parseColor("#717171"));
	}

	/**
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The width is the image width plus the widest text row; the height is the larger of the
		// image height and the last baseline from layoutText.
		int realWidth = 0 + bounds.width();
		int realHeight = 0 + bounds.height();

		textLines.clear();
		if (text != null && text.length() > 0) {

			// resolveSize with MAX_VALUE returns the spec size under EXACTLY or AT_MOST and
			// MAX_VALUE under UNSPECIFIED, where rows then never wrap.
			int max = Integer.MAX_VALUE;
			int width = resolveSize(max, widthMeasureSpec);

			layoutText(textPaint, text, width);

			int tempRealWidth = textBounds[0];
			int tempRealHeight = textBounds[1];

			realWidth += tempRealWidth;
			if (realHeight < tempRealHeight) {
				realHeight = tempRealHeight;
			}
		}

		int minWidth = Math.max(realWidth, getSuggestedMinimumWidth());
		int minHeight = Math.max(realHeight, getSuggestedMinimumHeight());

		setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec),
				resolveSize(minHeight, heightMeasureSpec));
	}


	@Override
	protected void onDraw(Canvas canvas) {

		Bitmap bitmap = this.bitmap;
		if (bitmap != null) {
			//图片画上去
			canvas.drawBitmap(bitmap, null, bounds, null);
		}

		int count = textLines.size();
		for (int i = 0; i < count; i++) {
			TextLine textLine = textLines.get(i);

			canvas.drawText(textLine.text, textLine.x, textLine.lineY, textPaint);
		}
	}

	/**
	 * @param originalBitmap
	 */
	public void setImageBitmap(Bitmap originalBitmap) {

		// With null, the previous bounds keep their left and top, and only the size is taken from
		// the bitmap.
		setImageBitmapWithBounds(originalBitmap, null);
	}

	/**
	 * @param originalBitmap
	 * @param x
	 * @param y
	 */
	public void setImageBitmapAt(Bitmap originalBitmap, int x, int y) {

		// A right and bottom of 0 make updateBounds size the bounds from the bitmap, with its
		// top-left corner at x, y.
		setImageBitmapWithBounds(originalBitmap, new Rect(x, y, 0, 0));
	}

	/**
	 * @param originalBitmap
	 * @param rect           bounds of the image; with right and bottom at 0 the bitmap's own size is used
	 */
	public void setImageBitmapWithBounds(Bitmap originalBitmap, Rect rect) {
		bitmap = originalBitmap;

		updateBounds(rect);

		requestLayout();
		invalidate();
	}


	public void setText(String text) {
		this.text = text;

		requestLayout();
		invalidate();
	}


	/**
	 * @param firstRowBounds
	 */
	private void updateBounds(Rect firstRowBounds) {
		if (firstRowBounds != null) {
			bounds.set(firstRowBounds);
		}

		if (bitmap != null) {
			// Bounds with a nonzero right or bottom are kept as given, and drawBitmap stretches
			// the bitmap into them.
			if (firstRowBounds == null || (firstRowBounds.right == 0 && firstRowBounds.bottom == 0)) {
				//通过指定的密度将bitmap对象的原始布局密度转换为合适的密度
				bounds.set(bounds.left, bounds.top, bounds.left + bitmap.getScaledWidth(density), bounds.top + bitmap.getScaledHeight(density));
			}
		} else {
			bounds.setEmpty();
		}
	}

	/**
	 * One laid-out row: x is its left edge and lineY is the baseline passed to Canvas.drawText.
	 */
	class TextLine {
		int x;
		int lineY;
		String text;

		@Override
		public String toString() {
			return "TextLine [text=" + text + ", x=" + x + ", y=" + lineY + "]";
		}

	}

	/**
	 * Breaks the text into lines that flow around the image bounds within the given width
	 * and stores the resulting text height in textBounds[1].
	 *
	 * @param paint
	 * @param text
	 * @param width
	 */
	private void layoutText(Paint paint, String text, int width) {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();

		int fontHeight = (int) (metrics.bottom - metrics.top);

		int firstLineWidth = width;

		Rect rect = new Rect(bounds);

		int textLen = text.length();

		int x = bounds.left;
		// The first row's baseline lands on the image's bottom edge once textY advances by
		// fontHeight: an image 50 tall with fontHeight 20 starts textY at 30, giving a baseline of
		// 50.
		int textY = bounds.isEmpty() ? 0 : bounds.height() - fontHeight;

		int lastLineFirstCharIndex = 0;
		int lastLineLastCharIndex = 0;

		boolean tempNewLine = true; 
		boolean firstLine = true;

		// lastLineLastCharIndex is always reset together with lastLineFirstCharIndex, so each step
		// measures the whole row so far plus one char.
		for (int i = lastLineFirstCharIndex; i < textLen; i++) {
			int currentLineLastCharIndex = i + 1;
			// The final char skips the width test, so the last row may be wider than the space it
			// was given.
			if (currentLineLastCharIndex == text.length()) {
				if (lastLineFirstCharIndex <= textLen - 1) {
					if (firstLine) {
						textY += fontHeight;
					}
					TextLine textLine = new TextLine();
					textLine.text = text.substring(lastLineFirstCharIndex, currentLineLastCharIndex);
					textLine.x = x;
					textLine.lineY = textY;
					textLines.add(textLine);
				}
				break;
			}

			paint.getTextBounds(text, lastLineLastCharIndex, currentLineLastCharIndex, tempRect);//获取指定范围内的最小矩形范围

			// A row's position is chosen once, from its first char: above the image, in the gap to
			// its left, in the gap to its right, or below it.
			if (tempNewLine) {
				tempNewLine = false;

				if (rect.top >= textY + fontHeight) {
					x = bounds.left;
					firstLineWidth = width;
					firstLine = true;
				} else if (firstLine && rect.bottom >= textY + fontHeight && rect.left >= tempRect.width()) {
					x = 0;
					firstLineWidth = rect.left;
					firstLine = false;
				} else if (rect.bottom >= textY + fontHeight && width - rect.right >= tempRect.width()) {
					x = rect.right;
					firstLineWidth = width - rect.right;
					firstLine = true;
				} else {
					x = bounds.left;
					if (textY < rect.bottom) {
						textY = rect.bottom;
					}
					firstLineWidth = width;
					firstLine = true;
				}
			}

			// A row is emitted only when it overflows; it ends before the overflowing char, which
			// then starts the next row.
			if (tempRect.width() > firstLineWidth) {
				TextLine textLine = new TextLine();
				textLine.text = text.substring(lastLineFirstCharIndex, currentLineLastCharIndex - 1);
				textLine.x = x;

				textLines.add(textLine);

				if (firstLine) {
					textY += fontHeight;
					textLine.lineY = textY;
				} else {
					textLine.lineY = textY + fontHeight;
				}

				lastLineFirstCharIndex = currentLineLastCharIndex - 1;
				lastLineLastCharIndex = currentLineLastCharIndex - 1;
				tempNewLine = true;
			}
		}

		// The widest laid-out line serves as the text width read by onMeasure.
		int maxLineWidth = 0;
		for (TextLine line : textLines) {
			maxLineWidth = Math.max(maxLineWidth, (int) Math.ceil(paint.measureText(line.text)));
		}
		textBounds[0] = maxLineWidth;

		// onMeasure takes this as the text height: the lowest baseline reached, without the
		// descent below it.
		textBounds[1] = textY;
	}

	/**
	 * Text
	 */
	private String text;

	/**
	 * Measured width and height of the text
	 */
	private final int[] textBounds = new int[2];

	private Bitmap bitmap;

	private ArrayList<TextLine> textLines;
}
