/*
 * Draws an on-screen editor for the keyboard's size: a background over the keyboard's current
 * area, dashed guide lines on its top and side edges with arrow icons, corner handles, and finish
 * and reset buttons. setup must be called before the first draw, because drawing reads the
 * context, the service and the offsets it stores. setup and the public setters clamp the height,
 * left and right offsets into shared fields through applyHeight, applyLeft and applyRight, then
 * call invalidate. onDraw then repaints from those fields. While drawing, touch regions for the
 * arrows and handles are passed to KeyboardOffsetUtil, and the two button rectangles are kept in
 * fields for the hit tests.
 */
package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralberen.keyboard.util.DrawableUtils;

public class CustomScale extends View {

	/**
	 * leftEdge is the x of the keyboard's left side. rightEdge is the width given to setup. The
	 * right side is drawn at rightEdge - rightMargin.
	 */
	private int leftEdge, rightEdge, rightMargin,screenWidth;

	/**
	 * 默认0;1表示偏移达到上限;2是下限;3表示超出默认范围
	 */
	private int heightState;
	/**
	 * 0 when leftEdge is 0, 1 when it was clamped to its upper bound, and 2 otherwise.
	 * drawLeftLine uses 0 to move its line one pixel right.
	 */
	private int leftHandleState;
	/**
	 * Same values as leftHandleState, but for rightMargin. drawRightLine uses 0 to move its line
	 * one pixel left.
	 */
	private int rightHandleState;

	/**
	 * Added to the top y of the keyboard area (bottomY - keyboardHeight - 1 + heightOffset), so a
	 * larger value moves the top edge down and a smaller one moves it up.
	 */
	private int heightOffset;
	/**
	 * Set once in setup as baseHeight + initHeight. Later height changes move only heightOffset.
	 */
	private int keyboardHeight;
	private boolean initialized = false;
	/**
	 * The y of the keyboard's bottom. Every rectangle and line drawn here reaches down to it.
	 */
	private int bottomY;
	/**
	 * Set by the callers. The height flag changes the colour and icons only when heightState is 1
	 * or 2. The side flags do so only when the width check in drawArrowBitmaps holds.
	 */
	private boolean heightLimited = false;
	private boolean leftLimited = false;
	private boolean rightLimited = false;
	private Context context;
	public CustomScale(Context context) {
		super(context);
	}

	public CustomScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MiYuIMEService ime;

	/**
	 * Example: with baseHeight 600 and initHeight 40, keyboardHeight is 640. If 40 is not clamped,
	 * heightOffset is also 40, so the top edge is drawn at bottomY - 601.
	 */
	public void setup(Context context, int initHeight, int baseHeight, int bottom,
			int initLeft, int initRight, MiYuIMEService ime, int width) {
		
		this.context = context;
		this.ime = ime;
		keyboardHeight = baseHeight + initHeight;
		bottomY = bottom;
		initialized = true;

		applyHeight(initHeight);
		rightEdge = width;
		// screenWidth comes from AppContext.screenWidth, not from width; only the height scale
		// line and the centring of its arrows use it, while the background and side handles use
		// rightEdge.
		this.screenWidth = AppContext.screenWidth;
		applyLeft(initLeft);
		applyRight(initRight);
	}

	/**
	 * Clamps the requested offset between two limits from the service: the padding-left value is
	 * the upward limit and the padding-right value is the downward limit. The upper test runs
	 * first, so it wins if the two limits meet. Example, with limits -100 and 200 and a default of
	 * 50: 250 gives 200 and state 1; -150 gives -100 and state 2; 30 gives state 0; 120 is kept
	 * with state 3. A clamped result of zero gives state 0.
	 */
	private void applyHeight(int height) {
		int heightPaddingTop = MiYuIMEService.getPaddingLeftPx();// 上移最大值
		int heightPaddingBottom = MiYuIMEService.getPaddingRightPx();// 下移最大值
		int defHeight = MiYuIMEService.getDefaultMarginDp();

		if (height >= heightPaddingBottom) {
			heightOffset = heightPaddingBottom;
			if(heightOffset==0){
				heightState = 0;
			}else{
				heightState = 1;// 大于底部最大高度
			}
			
		} else if (height <= heightPaddingTop) {
			heightOffset = heightPaddingTop;
			if(heightOffset==0){
				heightState = 0;
			}else{
				heightState = 2;//小于上方高度
			}
		} else if (height <= defHeight && height >= -defHeight) {
			heightState = 0;
			heightOffset = height;
		} else {
			heightState = 3;// 超出默认范围
			heightOffset = height;
		}
	}

	/**
	 * The upper bound is the total width minus the right width offset. Example: 1080 - 400 = 680,
	 * so a left of 700 gives leftEdge 680 and state 1, 300 gives state 2, 0 gives state 0, and -20
	 * becomes 0 with state 0.
	 */
	private void applyLeft(int left) {
		int leftPadddingLeft = MiYuIMEService.getTotalWidth()
				- KeyboardOffsetUtil.getRightWidthOffset();//键盘宽度lift离右边缘的距离

		if (left >= leftPadddingLeft) {
			leftEdge = leftPadddingLeft;
			leftHandleState = 1;
		} else if (left < leftPadddingLeft && left >= 0) {
			leftEdge = left;
			if(leftEdge==0){
				leftHandleState = 0;
			}else{
				leftHandleState = 2;
			}
			
		} else if (left < 0) {
			leftHandleState = 0;
			leftEdge = 0;
		} else {
			leftHandleState = 2;
			leftEdge = left;
		}
	}

	//右边距
	private void applyRight(int right) {

		// Works like applyLeft, but the bound is the screen width minus the left width offset, and
		// the result goes into rightMargin. A negative value becomes 0.
		int rightPaddingLeft = MiYuIMEService.getScreenWidth()
				- KeyboardOffsetUtil.getLeftWidthOffset();//键盘宽度right离左边缘的距离
		if (right >= rightPaddingLeft) {
			rightMargin = rightPaddingLeft;
			rightHandleState = 1;
		} else if (right < rightPaddingLeft && right >= 0) {
			rightMargin = right;
			if(rightMargin==0){
				rightHandleState = 0;
			}else{
				rightHandleState = 2;
			}
		} else if (right < 0) {
			rightHandleState = 0;
			rightMargin = 0;
		} else {
			rightHandleState = 2;
			rightMargin = right;
		}
	}

	/**
	 * Re-clamps the height and repaints. The limited flag is kept even if the new state is not at
	 * a limit, so it takes effect again the next time the state reaches 1 or 2.
	 */
	public void update(int height, boolean limited) {
		applyHeight(height);
		heightLimited = limited;

		invalidate();
	}

	/**
	 * Re-clamps the left edge and stores the flag that drawLeftLine and the left arrow pair read.
	 */
	public void setLeftLimited(int left, boolean limited) {
		applyLeft(left);
		leftLimited = limited;

		invalidate();
	}

	/**
	 * Re-clamps the right margin and stores the flag that drawRightLine and the right arrow pair
	 * read.
	 */
	public void setRightLimited(int right, boolean limited) {
		applyRight(right);
		rightLimited = limited;

		invalidate();
	}

	/**
	 * Leaves every limited flag as it was, so colours and icons keep their previous choice.
	 */
	public void setLeftAndRight(int left, int right) {
		applyLeft(left);
		applyRight(right);

		invalidate();
	}

	/**
	 * Stores the flag in leftAtMin, which only drawDiagonalHandles reads. It does not change
	 * leftLimited.
	 */
	public void setLeftAndHeight(int left, int height, boolean limited) {
		applyLeft(left);
		applyHeight(height);
		leftAtMin = limited;

		invalidate();
	}

	/**
	 * Stores the flag in rightAtMin, which only the right diagonal handle reads.
	 */
	public void setRightAndHeight(int right, int height, boolean limited) {
		applyRight(right);
		applyHeight(height);
		rightAtMin = limited;

		invalidate();
	}

	/**
	 * Example: a keyboardHeight of 640, a heightOffset of 40 and a candidate height of 100 from
	 * the service give 500.
	 */
	public int getInputViewHeight() {
		return keyboardHeight - heightOffset
				- ime.getCandidateTopHeight(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Each step paints over the ones before it, so the background is at the bottom and the two
		// buttons sit above the lines, arrows and handles.
		super.onDraw(canvas);
		drawBackground(canvas);
		drawHeightScale(canvas);

		drawArrowBitmaps(canvas);
		drawDiagonalHandles(canvas);
		drawFinishButton(canvas);
		drawResetButton(canvas);
		
	}

	

	/**
	 * The drawable is loaded again on each draw. Example: leftEdge 0, rightEdge 1080, rightMargin
	 * 0, bottomY 1900 and a top of 1299 give the bounds (0, 1299, 1080, 1900).
	 */
	private void drawBackground(Canvas canvas) {
		Resources resources = this.getContext().getResources();
		Drawable bgDrawable = resources.getDrawable(R.drawable.adjust_keyboard_bg);
		DrawableUtils.prepareDrawable(bgDrawable);

		bgDrawable.setBounds(leftEdge, bottomY - keyboardHeight - 1
				+ heightOffset, rightEdge - rightMargin, bottomY);
		bgDrawable.draw(canvas);
	}

	/**
	 * Index 0 is used for state 2, index 1 for state 0 and index 2 for state 1.
	 */
	private final int[] heightLabelIds = {
			R.string.highest_keyboard_height,
			R.string.default_keyboard_height,
			R.string.lowest_keyboard_height
		};
	private final int[] widthLabelIds = {
			R.string.default_keyboard_height,
			R.string.narrowest_keyboard_width
		};
	/**
	 * The horizontal line runs to screenWidth - rightMargin, not rightEdge - rightMargin, so it
	 * matches the background only when both widths are equal.
	 */
	private void drawHeightScale(Canvas canvas) {
		Resources resources = this.getContext().getResources();
		// True only for states 1 and 2, the clamped limits. State 3, outside the default range, is
		// drawn like state 0.
		boolean atExtreme = (heightState != 3) && (heightState != 0);

		Paint linePaint = new Paint();
		DrawableUtils.preparePaint(linePaint);
		linePaint.setStyle(Paint.Style.STROKE);
		if (!atExtreme) {
			linePaint.setColor(resources.getColor(R.color.scale_width_adjust));
		} else {
			if (heightLimited) {
				linePaint.setColor(resources.getColor(R.color.scale_height_limit));
			} else {
				linePaint.setColor(resources.getColor(R.color.scale_width_adjust));
			}
		}

		Path path = new Path();
		path.moveTo(leftEdge, bottomY - keyboardHeight - 1
				+ heightOffset);
		path.lineTo(screenWidth - rightMargin, bottomY
				- keyboardHeight - 1 + heightOffset);
		// The dash pattern is 8dp on and 8dp off, with a phase of 1.
		int dashWidth = DrawableUtils.toPx(context, 8f);
		PathEffect pathEffect = new DashPathEffect(new float[] { dashWidth, dashWidth }, 1);
		linePaint.setPathEffect(pathEffect);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(DrawableUtils.toPx(context, 1));
		canvas.drawPath(path, linePaint);
		
		// At a limit with heightLimited set, only one icon is chosen: state 1 gets just the
		// limit-up icon and state 2 gets just the limit-down icon. In every other case both normal
		// arrows are drawn.
		Drawable scaleUp = null, scaleDown = null;
		if (!atExtreme) {
			scaleUp = resources.getDrawable(R.drawable.adjust_keyboard_up);
			scaleDown = resources.getDrawable(R.drawable.adjust_keyboard_down);
		} else {
			if (heightLimited) {
				if (heightState == 1) {
					scaleUp = resources.getDrawable(R.drawable.adjust_keyboard_min_up);
				} else {
					scaleDown = resources.getDrawable(R.drawable.adjust_keyboard_min_down);
				}
			} else {
				scaleUp = resources.getDrawable(R.drawable.adjust_keyboard_up);
				scaleDown = resources.getDrawable(R.drawable.adjust_keyboard_down);
			}
		}
		DrawableUtils.prepareDrawable(scaleUp);
		DrawableUtils.prepareDrawable(scaleDown);
		// The size comes from the up icon when there is one, otherwise from the down icon.
		// scaleUpPicHeight therefore keeps its old value when only the down icon is drawn.
		int width, height;
		if (scaleUp != null) {
			width = scaleUp.getIntrinsicWidth();
			height = scaleUp.getIntrinsicHeight();
			scaleUpPicHeight = height;
		} else {
			width = scaleDown.getIntrinsicWidth();
			height = scaleDown.getIntrinsicHeight();
		}

		// Centres the icon in the span. Example: leftEdge 0, screenWidth 1080, rightMargin 0 and
		// width 60 give left 510 and right 570.
		int left = leftEdge
				+ (screenWidth - leftEdge - rightMargin
						- width) / 2;
		int right = leftEdge
				+ (screenWidth - leftEdge
						- rightMargin + width) / 2;
		// The up icon sits just above the top line and the down icon just below it. Each is one
		// icon height tall.
		int upTop = bottomY - keyboardHeight - 1 + heightOffset
				- height;
		int upBottom = bottomY - keyboardHeight - 1 + heightOffset;
		int downTop = bottomY - keyboardHeight - 1 + heightOffset;
		int downBottom = bottomY - keyboardHeight - 1 + heightOffset
				+ height;
		if (scaleUp != null) {
			scaleUp.setBounds(left, upTop, right, upBottom);
			scaleUp.draw(canvas);
		}
		if (scaleDown != null) {
			scaleDown.setBounds(left, downTop, right, downBottom);
			scaleDown.draw(canvas);
		}
		// The saved touch band is inset by the icon height at both ends in x. In y it covers both
		// icons.
		KeyboardOffsetUtil.saveHeightX(leftEdge + height, screenWidth
				- rightMargin - height);
		KeyboardOffsetUtil.saveHeightY(upTop, downBottom);

		//绘制高度提示文字
		Paint paint = new Paint();
		DrawableUtils.preparePaint(paint);
			paint.setTypeface(FontManager.getInstance()
					.getTypeface(true));
		paint.setAntiAlias(true);
		
		paint.setAlpha(0);
		paint.setTextSize(DrawableUtils
				.toPx(getContext(), 17f));
		paint.setTextAlign(Paint.Align.LEFT);
		// Midway between leftEdge + height and the arrows' left. Example: 0 + 60 + (510 - 0 - 60)
		// / 2 = 285. The text is then moved left by half its measured width.
		float labelX = leftEdge + height + (left
						- leftEdge - height)
						/ 2;
		// The baseline is 8dp above the top line.
		float labelY = bottomY - keyboardHeight - 1 + heightOffset
				- DrawableUtils.toPx(context, 8f);
		String text;
		// State 3 matches neither inner branch, so no label is drawn for it.
		if (heightState != 0) {
			paint.setColor(resources.getColor(R.color.scale_height_limit));
			if (heightState == 1) {
				text = resources.getString(heightLabelIds[2]);
				canvas.drawText(text, labelX - paint.measureText(text) / 2, labelY, paint);
			} else if (heightState == 2) {
				text = resources.getString(heightLabelIds[0]);
				canvas.drawText(text, labelX - paint.measureText(text) / 2, labelY, paint);
			}
		} else {
			paint.setColor(resources.getColor(R.color.scale_width_adjust));
			text = resources.getString(heightLabelIds[1]);
			canvas.drawText(text, labelX - paint.measureText(text) / 2, labelY, paint);
		}
		
		paint.setTypeface(FontManager.getInstance()
		.getTypeface(true));

	}

	/**
	 * Written only by drawHeightScale, so it reads 0 before the first draw.
	 */
	private int scaleUpPicHeight;

	public int getScaleUpPicHeight() {
		return scaleUpPicHeight;
	}

	/**
	 * The four arrow bitmaps are rotated a quarter turn counter-clockwise on each draw, for use on
	 * the vertical edges. The casts need these resources to be BitmapDrawables, or they throw
	 * ClassCastException.
	 */
	private void drawArrowBitmaps(Canvas canvas) {
		BitmapDrawable bd1 = null;
		BitmapDrawable bd2 = null;
		BitmapDrawable bd3 = null;
		BitmapDrawable bd4 = null;
		int width, height;
		
		Bitmap oldBitmap1 = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.adjust_keyboard_up)).getBitmap();
		Matrix mMatrix = new Matrix();
		mMatrix.postRotate(-90);
		Bitmap mBitmap = Bitmap.createBitmap(oldBitmap1, 0, 0,
				oldBitmap1.getWidth(), oldBitmap1.getHeight(), mMatrix, true);
		bd1 = new BitmapDrawable(mBitmap);
		

		Bitmap oldBitmap2 = ((BitmapDrawable) context.getResources()
				.getDrawable( R.drawable.adjust_keyboard_down)).getBitmap();
		Matrix mMatrix2 = new Matrix();
		mMatrix2.postRotate(-90);
		Bitmap mBitmap2 = Bitmap.createBitmap(oldBitmap2, 0, 0,
				oldBitmap2.getWidth(), oldBitmap2.getHeight(), mMatrix2, true);
		bd2 = new BitmapDrawable(mBitmap2);
		
		Bitmap oldBitmap3 = ((BitmapDrawable) context.getResources()
				.getDrawable( R.drawable.adjust_keyboard_min_up)).getBitmap();//下移已达最大值
		Matrix mMatrix3 = new Matrix();
		mMatrix3.postRotate(-90);
		Bitmap mBitmap3 = Bitmap.createBitmap(oldBitmap3, 0, 0,
				oldBitmap3.getWidth(), oldBitmap3.getHeight(), mMatrix3, true);
		bd3 = new BitmapDrawable(mBitmap3);
		
		
		Bitmap oldBitmap4 = ((BitmapDrawable) context.getResources()
				.getDrawable( R.drawable.adjust_keyboard_min_down)).getBitmap();//上移已达最大值
		Matrix mMatrix4 = new Matrix();
		mMatrix4.postRotate(-90);
		Bitmap mBitmap4 = Bitmap.createBitmap(oldBitmap4, 0, 0,
				oldBitmap4.getWidth(), oldBitmap4.getHeight(), mMatrix4, true);
		bd4 = new BitmapDrawable(mBitmap4);

		Resources res = this.getContext().getResources();
		// True when leftEdge + rightMargin reaches the total width. Example: 680 + 400 >= 1080.
		boolean atExtremeLeft = leftEdge + rightMargin >= MiYuIMEService
				.getTotalWidth();
		Drawable scaleUpRotate1 = null;
		Drawable scaleDownRotate1 = null;

		// With leftLimited set at that point, only the rotated limit-up icon is used, and the
		// second slot stays empty.
		if (atExtremeLeft) {
			if (leftLimited) {
				scaleUpRotate1 = bd3;
			} else {
				scaleUpRotate1 = bd1;
				scaleDownRotate1 = bd2;
			}
		} else {
			scaleUpRotate1 = bd1;
			scaleDownRotate1 = bd2;
		}

		DrawableUtils.prepareDrawable(scaleUpRotate1);
		DrawableUtils.prepareDrawable(scaleDownRotate1);

		// Both arrow pairs are sized from the first rotated bitmap, whichever icons were chosen.
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();

		// 绘制出竖线
		drawLeftLine(canvas, atExtremeLeft, res);

		Drawable scaleUpRotate2 = null;
		Drawable scaleDownRotate2 = null;
		boolean atExtremeRight = leftEdge + rightMargin >= MiYuIMEService
				.getTotalWidth();
		// With rightLimited set, only the rotated limit-down icon is used, in the second slot.
		if (atExtremeRight) {
			if (rightLimited) {
				scaleDownRotate2 = bd4;
			} else {
				scaleUpRotate2 = bd1;
				scaleDownRotate2 = bd2;
			}
		} else {
			scaleUpRotate2 = bd1;
			scaleDownRotate2 = bd2;
		}

		DrawableUtils.prepareDrawable(scaleUpRotate2);
		DrawableUtils.prepareDrawable(scaleDownRotate2);

		width = mBitmap.getWidth();
		height = mBitmap.getHeight();

		
		drawRightLine(canvas, atExtremeRight, res);

		// 绘制出左键的图片
		drawLeftArrowPair(canvas, scaleUpRotate1, scaleDownRotate1, width,
				height);

		drawRightArrowPair(canvas, scaleUpRotate2, scaleDownRotate2, width,
				height);

	}

	/**
	 * The two icons sit side by side across leftEdge, centred on the keyboard area's middle y.
	 * Example: bottomY 1900, keyboardHeight 640, heightOffset 40 give 1900 - 601 / 2 = 1600, and a
	 * height of 60 gives top 1570 and bottom 1630.
	 */
	private int drawLeftArrowPair(Canvas canvas, Drawable scaleUp,
			Drawable scaleDown, int width, int height) {
		int left = leftEdge - width;
		int right = leftEdge + width;
		int top = bottomY - (keyboardHeight + 1 - heightOffset)
				/ 2 - height / 2;
		int bottom = bottomY - (keyboardHeight + 1 - heightOffset) / 2
				+ height / 2;
		if (scaleUp != null) {
			scaleUp.setBounds(left, top, leftEdge, bottom);
			scaleUp.draw(canvas);
		}
		if (scaleDown != null) {
			scaleDown.setBounds(leftEdge, top, right, bottom);
			scaleDown.draw(canvas);
		}

		// The touch band covers both icons in x. In y it runs from the icon width below the top
		// edge down to bottomY.
		KeyboardOffsetUtil.saveLeftWidthX(left, right);
		KeyboardOffsetUtil.saveLeftWidthY(bottomY - keyboardHeight - 1
				+ heightOffset + width, bottomY);
		return width;
	}

	

	/**
	 * Mirrors drawLeftArrowPair around the right side, at mid = rightEdge - rightMargin.
	 */
	private int drawRightArrowPair(Canvas canvas, Drawable scaleUp,
			Drawable scaleDown, int width, int height) {
		int left = rightEdge - rightMargin - width;
		int mid = rightEdge - rightMargin;
		int right = mid + width;
		int top = bottomY - (keyboardHeight + 1 - heightOffset)
				/ 2 - height / 2;
		int bottom = bottomY - (keyboardHeight + 1 - heightOffset) / 2
				+ height / 2;
		if (scaleUp != null) {
			scaleUp.setBounds(left, top, mid, bottom);
			scaleUp.draw(canvas);
		}
		if (scaleDown != null) {
			scaleDown.setBounds(mid, top, right, bottom);
			scaleDown.draw(canvas);
		}

		KeyboardOffsetUtil.saveRightWidthX(left, right);
		KeyboardOffsetUtil.saveRightWidthY(bottomY - keyboardHeight - 1
				+ heightOffset + width, bottomY);
		return width;
	}

	/**
	 * Draws a dashed vertical line from the top edge down to bottomY. The limit colour is used
	 * only when atMax and leftLimited are both true.
	 */
	private void drawLeftLine(Canvas canvas, boolean atMax, Resources res) {
		Paint linePaint = new Paint();
		DrawableUtils.preparePaint(linePaint);
		linePaint.setStyle(Paint.Style.STROKE);
		if (atMax) {
			if (leftLimited) {
				linePaint.setColor(res.getColor(R.color.scale_height_limit));
			} else {
				linePaint.setColor(res.getColor(R.color.scale_width_adjust));
			}
		} else {
			linePaint.setColor(res.getColor(R.color.scale_width_adjust));
		}

		Path path = new Path();
		// When leftEdge is 0, the line is moved one pixel right.
		if(leftHandleState==0){
			path.moveTo(leftEdge + 1,
					bottomY - keyboardHeight - 1 + heightOffset);
			path.lineTo(leftEdge + 1, bottomY);
		}else{
			path.moveTo(leftEdge, bottomY - keyboardHeight - 1
					+ heightOffset);
			path.lineTo(leftEdge, bottomY);
		}

		int dashWidth = DrawableUtils.toPx(context, 8f);
		PathEffect pathEffect = new DashPathEffect(new float[] { dashWidth, dashWidth },
				1);
		linePaint.setPathEffect(pathEffect);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(DrawableUtils.toPx(context, 1));
		canvas.drawPath(path, linePaint);

	}

	private void drawRightLine(Canvas canvas, boolean atMax, Resources res) {
		Paint linePaint = new Paint();
		DrawableUtils.preparePaint(linePaint);
		linePaint.setStyle(Paint.Style.STROKE);
		if (atMax) {
			if (rightLimited) {
				linePaint.setColor(res.getColor(R.color.scale_height_limit));
			} else {
				linePaint.setColor(res.getColor(R.color.scale_width_adjust));
			}
		} else {
			linePaint.setColor(res.getColor(R.color.scale_width_adjust));
		}

		Path path = new Path();
		// When rightMargin is 0, the line is moved one pixel left of rightEdge.
		if(rightHandleState==0){
			path.moveTo(rightEdge - rightMargin - 1, bottomY - keyboardHeight - 1
					+ heightOffset);
			path.lineTo(rightEdge - rightMargin - 1, bottomY);
		}else{
			path.moveTo(rightEdge - rightMargin, bottomY - keyboardHeight - 1
					+ heightOffset);
			path.lineTo(rightEdge - rightMargin, bottomY);
		}
		
		int dashWidth = DrawableUtils.toPx(context, 8f);
		PathEffect pathEffect = new DashPathEffect(new float[] { dashWidth, dashWidth },
				1);
		linePaint.setPathEffect(pathEffect);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(DrawableUtils.toPx(context, 1));
		canvas.drawPath(path, linePaint);
	}

	/**
	 * Set only by setRightAndHeight and setLeftAndHeight. Both are false until then.
	 */
	private boolean rightAtMin;

	private boolean leftAtMin;

	/**
	 * The handle size is the intrinsic height of the up-arrow drawable. A handle uses its limit
	 * variant only when the height is at a limit, the width check holds and its own at-min flag is
	 * set.
	 */
	private void drawDiagonalHandles(Canvas canvas) {
		boolean atMinHeight = (heightState != 3) && (heightState != 0);
		boolean atMaxLeft = leftEdge + rightMargin >= MiYuIMEService
				.getTotalWidth();
		boolean atMinRight = leftEdge + rightMargin >= MiYuIMEService
				.getTotalWidth();
		int diagonalSize = context.getResources().getDrawable(
				R.drawable.adjust_keyboard_up).getIntrinsicHeight();
		Drawable diagonalDrawable;
		int left, top, right, bottom;

		if (atMinHeight && atMaxLeft && leftAtMin) {
			diagonalDrawable = getResources().getDrawable(R.drawable.adjust_keyboard_left_diagonal_min);
		} else {
			diagonalDrawable = getResources().getDrawable(R.drawable.adjust_keyboard_left_diagonal_default);
		}
		DrawableUtils.prepareDrawable(diagonalDrawable);
		// Moves the left handle 2dp left of and 2dp above the top-left corner.
		left = leftEdge - DrawableUtils.toPx(context, 2);
		top = bottomY - keyboardHeight - 1 + heightOffset
				- DrawableUtils.toPx(context, 2);
		right = left + diagonalSize;
		bottom = top + diagonalSize;
		diagonalDrawable.setBounds(left, top, right, bottom);
		diagonalDrawable.draw(canvas);

		// The left touch band reaches one handle size beyond the drawn box on the left. The y
		// band, one handle size above and below the top line, is saved once and covers both
		// handles.
		KeyboardOffsetUtil.saveDiagonalLeftX(left - diagonalSize,
				left + diagonalSize);
		KeyboardOffsetUtil.saveDiagonalY(bottomY - keyboardHeight - 1
				+ heightOffset - diagonalSize, bottomY
				- keyboardHeight - 1 + heightOffset + diagonalSize);

		if (atMinHeight && atMinRight && rightAtMin) {
			diagonalDrawable = getResources().getDrawable(R.drawable.adjust_keyboard_right_diagonal_min);
		} else {
			diagonalDrawable = getResources().getDrawable(R.drawable.adjust_keyboard_right_diagonal_default);
		}
		DrawableUtils.prepareDrawable(diagonalDrawable);
		// The right handle ends 2dp beyond the right side and starts one handle size before that.
		left = rightEdge - rightMargin - diagonalSize
				+ DrawableUtils.toPx(context, 2);
		top = bottomY - keyboardHeight - 1 + heightOffset
				- DrawableUtils.toPx(context, 2);
		right = rightEdge - rightMargin + DrawableUtils.toPx(context, 2);
		bottom = top + diagonalSize;
		diagonalDrawable.setBounds(left, top, right, bottom);
		diagonalDrawable.draw(canvas);

		// The touch band reaches one handle size beyond the drawn right edge.
		KeyboardOffsetUtil.saveDiagonalRightX(left, right + diagonalSize);
	}

	/**
	 * Written on each drawFinishButton call and read by hitsFinishButton. They stay 0 until the
	 * first draw.
	 */
	int finishLeft;
	int finishTop;
	int finishRight;
	int finishBottom;

	/**
	 * The cast needs the resource to be a nine-patch. The 100x42dp button is centred in the
	 * keyboard area. Example: sides 0 and 1080 with a 300px width give finishLeft 390 and
	 * finishRight 690.
	 */
	private void drawFinishButton(Canvas canvas) {
		Resources resources = this.getContext().getResources();
		
		Drawable drawable = resources.getDrawable(R.drawable.btn_adjust_width_finish_reset);
		NinePatchDrawable finishButton = (NinePatchDrawable) drawable;
		
		DrawableUtils.prepareDrawable(finishButton);

		int buttonWidth = DrawableUtils.toPx(context, 100);
		int buttonHeight = DrawableUtils.toPx(
				context, 42);

		finishLeft = (rightEdge - rightMargin - leftEdge)
				/ 2 + leftEdge - buttonWidth / 2;
		// Centres the button vertically. Example: an area 601px tall and a 126px button give 601 -
		// 126 = 475, and 475 / 2 = 237px below the top edge.
		finishTop = bottomY - keyboardHeight - 1 + heightOffset
				+ (keyboardHeight + 1 - heightOffset - buttonHeight) / 2;
		finishRight = (rightEdge - rightMargin - leftEdge)
				/ 2 + leftEdge + buttonWidth / 2;
		finishBottom = finishTop + buttonHeight;

		finishButton.setBounds(finishLeft, finishTop,
				finishRight, finishBottom);
		finishButton.draw(canvas);

		Paint finishTextPaint = new Paint();
		int color = getContext().getResources().getColor(R.color.white);
		DrawableUtils.checkColor(color);
		DrawableUtils.preparePaint(finishTextPaint);
		finishTextPaint.setColor(color);
		finishTextPaint.setTypeface(FontManager.getInstance()
				.getTypeface(true));
		finishTextPaint.setAntiAlias(true);
		finishTextPaint.setTextSize(DrawableUtils
				.toPx(getContext(), 20f));

		finishTextPaint.setTextAlign(Paint.Align.LEFT);

		String text = getContext().getResources().getString(
				R.string.finish);
		float width = finishTextPaint.measureText(text, 0, text.length());
		// Adds half the leftover width to the button's left, which centres the measured text.
		int textX = (int) (leftEdge
				+ (rightEdge - rightMargin - leftEdge
						- buttonWidth) / 2
				+ (buttonWidth - width) / 2f);
		// Places the baseline 16dp below the top of a 20dp band centred in the button.
		int textY = bottomY
				- keyboardHeight
				- 1
				+ heightOffset
				+ (keyboardHeight + 1 - heightOffset - buttonHeight) / 2
				+ (buttonHeight - DrawableUtils.toPx(context, 20)) / 2
				+ DrawableUtils.toPx(context, 16);
		canvas.drawText(text, textX, textY, finishTextPaint);

	}

	/**
	 * Written on each drawResetButton call and read by hitsResetButton. They stay 0 until the
	 * first draw.
	 */
	int resetLeft;
	int resetTop;
	int resetRight;
	int resetBottom;


	/**
	 * Same horizontal centre as the finish button, but 30dp tall. Its top is 60dp below where a
	 * centred 30dp button would sit, which leaves roughly 24dp below the finish button.
	 */
	private void drawResetButton(Canvas canvas) {
		Drawable resetButton = getContext()
				.getResources().getDrawable(R.drawable.btn_adjust_width_finish_reset);
		DrawableUtils.prepareDrawable(resetButton);

		int buttonWidth = DrawableUtils.toPx(context, 100);
		int buttonHeight = DrawableUtils.toPx(
				context, 30);

		resetLeft = (rightEdge - rightMargin - leftEdge)
				/ 2 + leftEdge - buttonWidth / 2;
		resetTop = bottomY
				- keyboardHeight
				- 1
				+ heightOffset
				+ (keyboardHeight + 1 - heightOffset - buttonHeight) / 2
				+ DrawableUtils.toPx(context, 60);
		resetRight = (rightEdge - rightMargin - leftEdge)
				/ 2 + leftEdge + buttonWidth / 2;
		resetBottom = resetTop + buttonHeight;

		resetButton.setBounds(resetLeft, resetTop, resetRight,
				resetBottom);
		resetButton.draw(canvas);

		// draw the label for the reset button
		Paint resetTextPaint = new Paint();
		int toColor = getContext().getResources().getColor(R.color.white);
		DrawableUtils.checkColor(toColor);
		DrawableUtils.preparePaint(resetTextPaint);
		resetTextPaint.setColor(toColor);
		resetTextPaint.setAntiAlias(true);
		resetTextPaint.setTypeface(FontManager.getInstance()
				.getTypeface(true));
		resetTextPaint.setTextSize(DrawableUtils
				.toPx(getContext(), 14));
		resetTextPaint.setTextAlign(Paint.Align.LEFT);

		String returnDef = getContext().getResources().getString(
				R.string.adjust_reset_default);
		float textWidth = resetTextPaint.measureText(returnDef, 0,
				returnDef.length());
		int textX = (int) (leftEdge
				+ (rightEdge - rightMargin - leftEdge
						- buttonWidth) / 2
				+ (buttonWidth - textWidth) / 2f);
		// The same pattern as the finish label, with a 14dp band and a 12dp baseline drop, shifted
		// down by the same 60dp.
		int textY = bottomY
				- keyboardHeight
				- 1
				+ heightOffset
				+ DrawableUtils.toPx(context, 60)
				+ (keyboardHeight + 1 - heightOffset - buttonHeight) / 2
				+ (buttonHeight - DrawableUtils.toPx(context, 14)) / 2
				+ DrawableUtils.toPx(context, 12);
		canvas.drawText(returnDef, textX, textY, resetTextPaint);

	}

	/**
	 * The bounds are inclusive and come from the last drawn frame. Before any draw, only the point
	 * (0, 0) matches.
	 */
	public boolean hitsFinishButton(float x, float y) {
		return x >= finishLeft && x <= finishRight
				&& y >= finishTop && y <= finishBottom;
	}

	public boolean hitsResetButton(float x, float y) {
		return x >= resetLeft && x <= resetRight
				&& y >= resetTop && y <= resetBottom;
	}

}
