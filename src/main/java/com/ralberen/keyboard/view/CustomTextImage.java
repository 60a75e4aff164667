/*
 * Draws one of three contents over the ImageButton's own image, then optional centered text. The
 * three are a single icon beside the image, a set of frames at given or centered positions, or an
 * AnimationDrawable frame in the top-right corner. Each content setter clears the others. For
 * animation, a background thread sleeps for the current frame's duration and then calls
 * postInvalidate. That sets frameRequested, so the next onDraw advances frameIndex and clears the
 * flag when it finishes.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;

/**
 *
 *
 *	实现TextView与自定义Drawable同时显示
 *	又实现动画
 *
 **/

public class CustomTextImage extends ImageButton implements Runnable {
	/**
	 * Static, so one lock is shared by every instance; it guards only the frame advance in onDraw.
	 */
	private static final Object animationLock = new Object();
	private final Resources resources;
	private String text = null;
	private Paint textPaint = new Paint();
	private int textColor;

	private Rect padding;
	/**
	 * -1 means no single icon. setIcon sets it, and every other content setter resets it to -1.
	 */
	private int iconResId = -1;
	private int[] iconResIds = null;
	private Drawable[] iconDrawables = null;
	private Rect[] drawableBounds = null;
	private AnimationDrawable animation;
	private int frameIndex;
	/**
	 * True only between a postInvalidate and the end of the next onDraw, so redraws from other
	 * causes do not advance the animation.
	 */
	private boolean frameRequested = false;
	/**
	 * run keeps looping only while the running thread is the one stored here, so nulling or
	 * replacing this reference ends an old thread after its current sleep.
	 */
	private volatile Thread animationThread;
	private volatile boolean stopped;

	public CustomTextImage(Context context) {
		super(context);
		this.resources = context.getResources();
		this.padding = new Rect();
	}

	public CustomTextImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.resources = context.getResources();
		this.padding = new Rect();
	}

	public CustomTextImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.resources = context.getResources();
		this.padding = new Rect();
	}

	@Override
	public void run() {
		while (!stopped && Thread.currentThread() == animationThread) {
			AnimationDrawable current = animation;
			if (current == null)
				break;
			try {
				Thread.sleep(current.getDuration(frameIndex));
			} catch (InterruptedException e) {
				// Re-sets the interrupt flag. The loop still posts a redraw and then re-checks
				// stopped, which release sets right after interrupting.
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
	}

	@Override
	public void postInvalidate() {
		this.frameRequested = true;
		super.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int imageWidth, imageHeight;
		int padding_left = 0;
		int padding_top = 0;
		int height = getHeight();
		int width = getWidth();
		Drawable d;

		int paddingImageLeft = DrawableUtils.dpToPx(1.0F);
		int paddingImageUp = DrawableUtils.dpToPx(5.0F);

		if (iconResId != -1) {
			Drawable drawBackground = getDrawable();
			int backgroundWidth = 0;
			int backgroundHeight = 0;
			if (drawBackground != null) {
				backgroundWidth = drawBackground.getIntrinsicWidth();
				backgroundHeight = drawBackground.getMinimumHeight();
			}

			d = this.resources.getDrawable(this.iconResId);
			DrawableUtils.prepareDrawable(d);

			if (getBackground() != null) {
				getBackground().getPadding(this.padding);

			}
			imageWidth = MiYuIMEService.scaleIntDimension(d.getIntrinsicWidth());
			imageHeight = MiYuIMEService.scaleIntDimension(d.getIntrinsicHeight());

			// Places the icon just right of the centered image. With a 100px-wide view and a 40px
			// image, (40 + 100) / 2 = 70, plus the left padding and 1dp. The top lines up with the
			// image's top, raised 5dp.
			int left = (backgroundWidth + width) / 2 + this.padding.left + paddingImageLeft;
			int top = (height - backgroundHeight) / 2 - paddingImageUp;

			d.setBounds(left, top, left + imageWidth, top + imageHeight);
			d.draw(canvas);

		} else if (this.iconResIds != null && this.iconResIds.length > 0 || this.iconDrawables != null && this.iconDrawables.length > 0) {
			// Get padding
			if (getBackground() != null) {
				getBackground().getPadding(this.padding);
			}
			// resIds take priority when set; the frame setters keep only one of the two arrays
			// non-null.
			int nd = 0;
			if (this.iconResIds != null)
				nd = this.iconResIds.length;
			else
				nd = this.iconDrawables.length;
			for (int i = 0; i < nd; i++) {
				if (this.iconResIds != null) {
					if (this.iconResIds[i] != 0)
						d = this.resources.getDrawable(this.iconResIds[i]);
					else
						d = null;
				} else {
					d = this.iconDrawables[i];
				}

				if (d != null) {

					DrawableUtils.prepareDrawable(d);

					imageWidth = d.getIntrinsicWidth();
					imageHeight = d.getIntrinsicHeight();

					// Centered by default: a 100px view and a 30px image give (100 - 30) / 2 = 35,
					// plus the left padding.
					padding_left = (width - imageWidth) / 2 + this.padding.left;
					padding_top = (height - imageHeight) / 2 + this.padding.top;

					// A non-null bounds entry replaces both the position and the size. When the
					// bounds array is set, it needs at least nd entries.
					if (this.drawableBounds != null && this.drawableBounds[i] != null) {
						padding_left = this.drawableBounds[i].left;
						padding_top = this.drawableBounds[i].top;
						imageWidth = this.drawableBounds[i].right - this.drawableBounds[i].left;
						imageHeight = this.drawableBounds[i].bottom - this.drawableBounds[i].top;
					}

					d.setBounds(padding_left, padding_top, padding_left + imageWidth, padding_top + imageHeight);

					try {
						d.draw(canvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} else if (this.animation != null) {
			if (getBackground() != null) {
				getBackground().getPadding(this.padding);
			}
			// The frame is fetched before the index advances, so this draw shows the current frame
			// and the next requested draw shows the following one.
			Drawable framedrawable = this.animation.getFrame(this.frameIndex);
			synchronized (animationLock) {

				if (this.frameRequested) {
					// Wraps after the last frame: with 3 frames the index runs 0, 1, 2, 0.
					if (this.frameIndex >= this.animation.getNumberOfFrames() - 1)
						this.frameIndex = 0;
					else {
						this.frameIndex = (this.frameIndex + 1);
					}
				}
			}

			// Anchors the frame in the top-right corner inside the background padding. The offset
			// uses the animation's intrinsic width, and the bounds use the frame's own size.
			padding_left = width - this.animation.getIntrinsicWidth() - this.padding.right;
			padding_top = this.padding.top;

			framedrawable.setBounds(padding_left, padding_top, padding_left + framedrawable.getIntrinsicWidth(),
					padding_top + framedrawable.getIntrinsicHeight());

			framedrawable.draw(canvas);
		}

		if (this.text != null) {
			padding_left = width / 2;
			// x is the view's center because setTextStyle aligns the paint to CENTER. y roughly
			// centers the baseline; for example, height 60, size 20 and descent 5 give (60 + 20 -
			// 5) / 2 = 37.
			padding_top = (int) (height + this.textPaint.getTextSize() - this.textPaint.descent()) / 2;
			int color = isSelected() ? ThemeManager.keyTextColorSilver : this.textColor;
			DrawableUtils.preparePaint(this.textPaint);
			this.textPaint.setColor(color);
			canvas.drawText(this.text, 0, this.text.length(), padding_left, padding_top, this.textPaint);

		}

		this.frameRequested = false;
	}

	public void setTextStyle(String text, int color, int textSize, Typeface tf) {
		this.text = text;
		this.textColor = color;
		this.textPaint.setTextSize(textSize);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTypeface(tf);
	}

	/**
	 * @return the text
	 */
	public String getText() {
		// Never returns null: unset text reads as an empty string.
		return this.text == null ? "" : this.text;
	}

	/**
	 * @param resId
	 *            the resId to set
	 */
	public void setIcon(int resId) {

		this.iconResId = resId;
		this.iconResIds = null;
		this.iconDrawables = null;
		this.animation = null;
		// Like the other content setters, this clears the competing contents and stops any
		// animation thread. drawableBounds is left unchanged because only the frame branch reads
		// it.
		stopThread();
	}

	public void setIconFrames(int[] resIds, Rect[] bounds) {

		this.iconResId = -1;
		this.iconResIds = resIds;
		this.iconDrawables = null;
		this.drawableBounds = bounds;
		this.animation = null;
		stopThread();
	}

	public void setDrawableFrames(Drawable[] resIds, Rect[] bounds) {

		this.iconResId = -1;
		this.iconResIds = null;
		this.iconDrawables = resIds;
		this.drawableBounds = bounds;
		this.animation = null;
		stopThread();
	}

	public void clearContent() {

		this.iconResId = -1;
		this.iconResIds = null;
		this.iconDrawables = null;
		this.animation = null;
		stopThread();
	}

	/**
	 * set animation
	 */
	public void setAnimId(int animid) {
		this.iconResId = -1;
		this.iconResIds = null;
		this.iconDrawables = null;
		// The resource must be an AnimationDrawable, or the cast throws ClassCastException.
		Drawable d = this.resources.getDrawable(animid);
		this.animation = (AnimationDrawable)d;
		this.frameIndex = 0;
		// A running thread is reused and reads the new animation on its next loop. After
		// stopThread, a fresh thread starts here. The old thread still exits on the identity check
		// in run, even though stopped is reset to false.
		if (this.animationThread == null) {
			this.stopped = false;
			this.animationThread = new Thread(this, "CustomTextThread " + System.currentTimeMillis());
			this.animationThread.start();
		}
	}

	/**
	 * Raises the flag and drops the thread reference; the thread ends after its current sleep.
	 * No-op if no thread was started.
	 */
	public synchronized void stopThread() {
		if (this.animationThread == null)
			return;
		this.stopped = true;
		this.animationThread = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A thread stopped on detach is not restarted on reattach, so setAnimId has to be called
		// again.
		stopThread();
	}

	/**
	 * Interrupts the thread's sleep, stops it and drops the animation, which ends the animation
	 * branch in onDraw.
	 */
	public void release() {
		if (this.animationThread != null) {
			this.animationThread.interrupt();
		}
		stopThread();
		this.animation = null;
	}
}
