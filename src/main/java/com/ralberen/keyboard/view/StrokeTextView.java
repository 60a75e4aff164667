package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ralberen.keyboard.R;

/**
 * Text view that paints a stroked outline of its text underneath the normal text.
 */
public class StrokeTextView extends AppCompatTextView {

	private TextPaint strokePaint;
	private int strokeColor;


	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
		this.strokeColor = ta.getColor(R.styleable.StrokeTextView_strokeTextColor, Color.WHITE);
		ta.recycle();
		initPaint();
	}

	/**
	 * A TRANSPARENT stroke color leaves strokePaint null, so onDraw draws no outline.
	 */
	public StrokeTextView(Context context, int strokeColor) {
		super(context);
		this.strokeColor = strokeColor;
		if (this.strokeColor != Color.TRANSPARENT) {
			initPaint();
		}
	}

	private void initPaint() {
		strokePaint = new TextPaint();
	}


	/**
	 * The outline is drawn before super.onDraw so the normal text paints over it. Size, typeface,
	 * flags and alpha are copied from the view's paint on each frame. Each line is placed from
	 * the view's layout, so gravity, padding and wrapping match the normal text.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (strokePaint != null) {
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(strokeColor);
			strokePaint.setTypeface(getTypeface());
			strokePaint.setStrokeWidth(3f);
			strokePaint.setFlags(getPaint().getFlags());
			strokePaint.setAlpha(getPaint().getAlpha());
			strokePaint.setTextSize(getTextSize());
			Layout layout = getLayout();
			if (layout != null) {
				CharSequence str = layout.getText();
				canvas.save();
				canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
				for (int i = 0; i < layout.getLineCount(); i++) {
					canvas.drawText(str, layout.getLineStart(i), layout.getLineVisibleEnd(i),
							layout.getLineLeft(i), layout.getLineBaseline(i), strokePaint);
				}
				canvas.restore();
			}
		}

		super.onDraw(canvas);
	}

}
