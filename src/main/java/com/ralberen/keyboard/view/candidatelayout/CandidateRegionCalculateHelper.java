package com.ralberen.keyboard.view.candidatelayout;

import android.content.res.Resources;
import android.graphics.Rect;

/**
 * Works out where each item of a region row or column goes. Items are laid out along the
 * orientation (0 horizontal, 1 vertical), each itemWidth by itemHeight; with stretch set, the
 * items along a horizontal row widen so that the whole items that fit fill the view's width.
 */
public class CandidateRegionCalculateHelper {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	protected final Resources resources;
	protected final int orientation;
	protected final int itemWidth;
	protected final int viewWidth;
	protected final boolean stretch;
	protected final int itemHeight;
	protected final int viewHeight;

	public CandidateRegionCalculateHelper(Resources resources, int orientation,
			int itemWidth, int viewWidth, int stretch, int itemHeight,
			int viewHeight) {
		this.resources = resources;
		this.orientation = orientation;
		this.itemWidth = itemWidth;
		this.viewWidth = viewWidth;
		this.stretch = stretch != 0;
		this.itemHeight = itemHeight;
		this.viewHeight = viewHeight;
	}

	public boolean isVertical() {
		return orientation == VERTICAL;
	}

	/** The length of one item along the orientation, for a view of the given length. */
	public int getItemLength(int length) {
		if (isVertical()) {
			return itemHeight;
		}
		if (!stretch || itemWidth <= 0 || length < itemWidth) {
			return itemWidth;
		}
		// For example 1080 px and 108 px items: 10 items of 108; 1000 px: 9 items of 111.
		return length / (length / itemWidth);
	}

	/** Where the item at index goes in a view of width by height, before scrolling. */
	public Rect getItemRect(int index, int width, int height) {
		if (width <= 0) {
			width = viewWidth;
		}
		if (height <= 0) {
			height = viewHeight > 0 ? viewHeight : itemHeight;
		}
		if (isVertical()) {
			int w = Math.min(itemWidth, width);
			int left = (width - w) / 2;
			int top = index * itemHeight;
			return new Rect(left, top, left + w, top + itemHeight);
		}
		int length = getItemLength(width);
		int h = Math.min(itemHeight, height);
		int top = (height - h) / 2;
		return new Rect(index * length, top, (index + 1) * length, top + h);
	}

	/** The index of the item under a point given in content coordinates, or -1. */
	public int getIndexAt(int x, int y, int count, int width, int height) {
		int pos = isVertical() ? y : x;
		int length = isVertical() ? itemHeight : getItemLength(width > 0 ? width : viewWidth);
		if (pos < 0 || length <= 0) {
			return -1;
		}
		int index = pos / length;
		return index < count ? index : -1;
	}

	/** The length of all count items along the orientation. */
	public int getContentLength(int count, int width) {
		return count * (isVertical() ? itemHeight : getItemLength(width > 0 ? width : viewWidth));
	}
}
