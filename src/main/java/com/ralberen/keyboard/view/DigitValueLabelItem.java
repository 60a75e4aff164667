/*
 * A settings row inflated from a layout holding a label, an optional summary, a numeric value and
 * plus/minus buttons, with initial values taken from XML attributes. The buttons only forward
 * clicks to listeners supplied through the two listener setters. The row never changes its own
 * value, so a caller's listener has to call setValue. The static text sizes are written by every
 * constructor call and read by setSummaryTextLarge.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.R;

/**
 * 自定义显示可编辑的文本配置项。<br>
 */
public class DigitValueLabelItem extends RelativeLayout {
	/**
	 * Static and overwritten by each new instance, so these hold the sizes of the last row
	 * constructed, in pixels as getTextSize returns them.
	 */
	public static float summaryTextSize;
	public static float labelTextSize;

	private TextView labelView;
	private TextView summaryView;
	private TextView valueView;
	private View plusButton;
	private View minusButton;
	private int value;
	private OnClickListener minusListener;
	private OnClickListener addListener;

	public DigitValueLabelItem(Context context) {
		this(context, null);
	}

	public DigitValueLabelItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DigitValueLabelItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.points_common_textview, this);
		this.labelView = (TextView) view.findViewById(R.id.item_label);
		this.summaryView = (TextView) view.findViewById(R.id.item_summary);
		this.valueView = (TextView) view.findViewById(R.id.item_value);
		summaryTextSize = this.summaryView.getTextSize();
		labelTextSize = this.labelView.getTextSize();
		this.plusButton = view.findViewById(R.id.common_list_item_editor_plus);
		this.minusButton = view.findViewById(R.id.common_list_item_editor_minus);

		// These defaults apply only when no TypedArray comes back. A missing string attribute
		// still reads as null, which setSummary treats as empty and hides.
		String label = "";
		String summary = "";
		boolean adjustable = false;
		int initialValue = 0;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DigitValueLabelItem);
		if (array != null) {
			label = array.getString(R.styleable.DigitValueLabelItem_dvLabel);
			summary = array.getString(R.styleable.DigitValueLabelItem_dvSummary);
			adjustable = array.getBoolean(R.styleable.DigitValueLabelItem_dvAdjustable, false);
			initialValue = array.getInteger(R.styleable.DigitValueLabelItem_dvInitialValue, 0);
			array.recycle();
		}
		this.setLabel(label);
		this.setSummary(summary);
		this.setAdjustable(adjustable);
		this.setValue(initialValue);

		// The wrapper reads the field at click time, so a listener set after construction still
		// takes effect, and with no listener the click does nothing.
		this.plusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DigitValueLabelItem.this.addListener != null) {
					DigitValueLabelItem.this.addListener.onClick(v);
				}
			}
		});

		this.minusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DigitValueLabelItem.this.minusListener != null) {
					DigitValueLabelItem.this.minusListener.onClick(v);
				}
			}
		});

	}

	public void setOnButtonAddClickListener(OnClickListener addListener) {
		this.addListener = addListener;

	}

	public void setOnButtonMinusClickListener(OnClickListener minusListener) {
		this.minusListener = minusListener;

	}

	public void setLabel(CharSequence text) {
		this.labelView.setText(text);
	}

	public void setLabel(int textResID) {
		this.labelView.setText(textResID);
	}

	public void setSummary(CharSequence text) {
		// Null or empty text hides the summary instead of leaving a blank line.
		if (TextUtils.isEmpty(text)) {
			this.summaryView.setVisibility(View.GONE);
		} else {
			this.summaryView.setVisibility(View.VISIBLE);
			this.summaryView.setText(text);
		}
	}

	public void setSummary(int textResID) {
		// A resource id of 0 or below hides the summary.
		if (textResID <= 0) {
			this.summaryView.setVisibility(View.GONE);
		} else {
			this.summaryView.setVisibility(View.VISIBLE);
			this.summaryView.setText(textResID);
		}

	}

	public void setAdjustable(boolean adjustable) {
		// Both buttons always share one visibility, which isAddButtonVisible relies on.
		int visiblity = adjustable ? View.VISIBLE : View.GONE;
		this.plusButton.setVisibility(visiblity);
		this.minusButton.setVisibility(visiblity);
	}

	public boolean isAddButtonVisible() {
		return this.plusButton.getVisibility() == View.VISIBLE;
	}

	public void setAddEnabled(boolean enabled) {
		this.plusButton.setEnabled(enabled);
	}

	public void setMinusEnabled(boolean enabled) {
		this.minusButton.setEnabled(enabled);
	}

	/**
	 * There is no range check, and the value is shown as its decimal string; for example, -3 shows
	 * as "-3".
	 */
	public void setValue(int value) {
		this.value = value;
		this.valueView.setText("" + this.value);
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * The argument goes straight to setTextColor, so it is used as a color value and is not
	 * resolved as a resource.
	 */
	public void setLabelColor(int resid) {
		this.labelView.setTextColor(resid);
	}

	public void setValueColor(int resid) {
		this.valueView.setTextColor(resid);
	}

	public void setSummaryTextLarge(boolean enable) {
		float textsize = enable ? labelTextSize : summaryTextSize;
		// Pixel units match the sizes that getTextSize captured in the constructor.
		this.summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}

}
