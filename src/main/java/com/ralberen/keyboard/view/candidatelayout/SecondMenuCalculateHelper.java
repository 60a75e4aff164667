package com.ralberen.keyboard.view.candidatelayout;

import android.content.res.Resources;

/**
 * The second menu's column: items of the menu's width less its margin, one under another, each
 * centred across the column.
 */
public class SecondMenuCalculateHelper extends CandidateRegionCalculateHelper {

	public SecondMenuCalculateHelper(Resources resources, int orientation,
			int itemWidth, int viewWidth, int stretch, int itemHeight,
			int viewHeight) {
		super(resources, orientation, itemWidth, viewWidth, stretch,
				itemHeight, viewHeight);
	}
}
