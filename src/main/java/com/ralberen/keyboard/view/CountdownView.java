/*
 * Shows a time-style readout as four text units separated by three colons in one LinearLayout row.
 * The constructor only reads the layout mode from XML. The units and colons are created and added
 * in onFinishInflate, so the TextView fields stay null until then and every setter depends on it
 * having run. setPartialTexts and setAllTexts switch between three and four visible units, while
 * the other setters restyle all units at once.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.cyralin.llibrary.utils.DensityUtils;

/**
 * 倒计时显示控件
 */

public class CountdownView extends LinearLayout {
	private TextView firstUnit, secondUnit, thirdUnit, fourthUnit, firstColon, secondColon, thirdColon;
	/**
	 * Stays 0 when the view is built without attributes; with XML attributes it defaults to 2. Any
	 * value other than 1 gives units the fixed 24dp width in setTimeUI.
	 */
	private int layoutMode = 0; // 为 1 时时间单元宽度随内容自适应
	
	public CountdownView(Context context) {
		this(context, null);
	}

	public CountdownView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountdownView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // With no attributes there is nothing to read, so layoutMode keeps its 0 default and units
        // get the fixed width.
        if (context == null || attrs == null) {
            return;
        }
        // read xml declarations
        TypedArray ta = null;
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
            layoutMode = ta.getInt(R.styleable.CountdownView_countdownLayoutMode, 2);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is returned even when reading an attribute
            // throws.
            if (ta != null) {
                ta.recycle();
                ta = null;
            }
        }

	}
	

	@Override
	protected void onFinishInflate() {
		// The constructor has already set layoutMode, which setTimeUI needs to pick the unit
		// width. Creation order differs from display order; the addView calls below fix the row as
		// first, colon, second, colon, third, colon, fourth.
		firstUnit = new TextView(getContext());
		setTimeUI(firstUnit);
		secondUnit = new TextView(getContext());
		setTimeUI(secondUnit);
		fourthUnit = new TextView(getContext());
		setTimeUI(fourthUnit);
		thirdUnit = new TextView(getContext());
		firstColon = createColonView();
		secondColon = createColonView();
		thirdColon = createColonView();
		setTimeUI(thirdUnit);
		addView(firstUnit);
		addView(firstColon);
		addView(secondUnit);
		addView(secondColon);
		addView(thirdUnit);
		addView(thirdColon);
		addView(fourthUnit);
		setGravity(Gravity.CENTER_VERTICAL);
		super.onFinishInflate();
	}

	/**
	 *	只更新后三个，隐藏第一个及其冒号
	 */
	public void setPartialTexts(String second, String third, String fourth) {
		secondUnit.setText(second);
		thirdUnit.setText(third);
		fourthUnit.setText(fourth);
		// Only the first unit and the colon after it are hidden; the other two colons stay, giving
		// second:third:fourth.
		firstUnit.setVisibility(GONE);
		firstColon.setVisibility(GONE);
	}
	
	public void setAllTexts(String first, String second, String third, String fourth) {
		firstUnit.setText(first);
		// Visibility is restored here because an earlier setPartialTexts call may have hidden the
		// first unit and its colon.
		firstUnit.setVisibility(VISIBLE);
		firstColon.setVisibility(VISIBLE);
		secondUnit.setText(second);
		thirdUnit.setText(third);
		fourthUnit.setText(fourth);
	}
	
	/**
	 * The arguments go to LayoutParams unchanged, so they count as pixels. One LayoutParams object
	 * is shared by all four units, and the colons keep their 7dp width.
	 */
	public void setUnitLayout(int widthDp, int heightDp) {
		LayoutParams lp = new LayoutParams(widthDp, heightDp);
		lp.gravity = Gravity.CENTER_VERTICAL;
		firstUnit.setLayoutParams(lp);
		secondUnit.setLayoutParams(lp);
		thirdUnit.setLayoutParams(lp);
		fourthUnit.setLayoutParams(lp);
	}
	
	/**
	 * TextView.setTextSize with a plain number uses sp. The colons are resized too, so they stay
	 * the same size as the digits.
	 */
	public void setTimeTextSize(int sp) {
		firstUnit.setTextSize(sp);
		secondUnit.setTextSize(sp);
		thirdUnit.setTextSize(sp);
		fourthUnit.setTextSize(sp);
		firstColon.setTextSize(sp);
		secondColon.setTextSize(sp);
		thirdColon.setTextSize(sp);
	}
	
	public void setTextBackground(int resId) {
		firstUnit.setBackgroundResource(resId);
		secondUnit.setBackgroundResource(resId);
		thirdUnit.setBackgroundResource(resId);
		fourthUnit.setBackgroundResource(resId);
	}
	
	public void setUnitStyle(int unitBgResId, int unitTextColor, int colonColor) {
		firstUnit.setBackgroundResource(unitBgResId);
		secondUnit.setBackgroundResource(unitBgResId);
		thirdUnit.setBackgroundResource(unitBgResId);
		fourthUnit.setBackgroundResource(unitBgResId);
		firstUnit.setTextColor(unitTextColor);
		secondUnit.setTextColor(unitTextColor);
		thirdUnit.setTextColor(unitTextColor);
		fourthUnit.setTextColor(unitTextColor);
		firstColon.setTextColor(colonColor);
		secondColon.setTextColor(colonColor);
		thirdColon.setTextColor(colonColor);
	}
	
	/**
	 * Sets the default look of a unit: white bold 12sp text centered on the countdown background,
	 * 17dp high. The width wraps the text only when layoutMode is 1 and is 24dp otherwise.
	 */
	private void setTimeUI(TextView v) {
		v.setTextColor(Color.WHITE);
		v.setTextSize(12);
		v.setBackgroundResource(R.drawable.bg_common_countdown);
		v.setGravity(Gravity.CENTER);
		v.getPaint().setFakeBoldText(true);

		int width = layoutMode == 1 ? LayoutParams.WRAP_CONTENT : DensityUtils.dip2px(24);
		LayoutParams lp = new LayoutParams(width, DensityUtils.dip2px(17));
		lp.gravity = Gravity.CENTER_VERTICAL;
		v.setLayoutParams(lp);
	}
	
	private TextView createColonView() {
		TextView colon = new TextView(getContext());
		colon.setTextColor(0xFFFE5861);
		colon.setTextSize(12);
		colon.setText(":");
		colon.setGravity(Gravity.CENTER);
		int width = DensityUtils.dip2px(7);
		LayoutParams clp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		clp.gravity = Gravity.CENTER_VERTICAL;

		colon.setLayoutParams(clp);
		return colon;
	}

}
