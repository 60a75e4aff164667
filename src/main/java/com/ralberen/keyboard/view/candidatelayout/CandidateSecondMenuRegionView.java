package com.ralberen.keyboard.view.candidatelayout;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The second menu of the candidate layout: the column of sub-categories shown beside the
 * candidates when the selected category has a second level.
 */
public class CandidateSecondMenuRegionView extends CandidateRegionView {

	public interface OnItemSelectedListener extends CandidateRegionView.OnItemSelectedListener {
	}

	public CandidateSecondMenuRegionView(Context context) {
		super(context);
	}

	public CandidateSecondMenuRegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CandidateSecondMenuRegionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSecondMenuItems(List<CharSequence> items) {
		setItems(items);
	}
}
