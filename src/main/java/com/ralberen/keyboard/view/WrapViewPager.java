/*
 * A ViewPager whose height fits its tallest page and whose drag-to-swipe can be turned off.
 * onMeasure measures once normally, then measures each child with the pager's width spec and an
 * unspecified height. It then measures again with the tallest child's height as an exact height.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WrapViewPager extends ViewPager {
	public WrapViewPager(@NonNull @NotNull Context context) {
		super(context);
	}
	
	public WrapViewPager(@NonNull @NotNull Context context, @android.support.annotation.Nullable @Nullable AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The pager's own pass adds the adapter's pages, so the first measure already has them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxHeight = 0;
		// With no children maxHeight stays 0, so the pager is measured 0 tall.
		for (int i = 0;i < this.getChildCount();i++) {
			View   childAt = this.getChildAt(i);
			//宽度已知,高度未定
			childAt.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
			//获取高度值
			int measuredHeight = childAt.getMeasuredHeight();
			if (measuredHeight > maxHeight) {
				maxHeight = measuredHeight;
			}
		}
		// Use the tallest child's height as the exact height
		super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.EXACTLY));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While supportDragToSwipe is false, both interception and the pager's own touch handling
		// return false, so drags never change pages; it starts out true.
		return supportDragToSwipe && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return supportDragToSwipe && super.onTouchEvent(event);
	}

	public boolean isSupportDragToSwipe() {
		return supportDragToSwipe;
	}

	public void setSupportDragToSwipe(boolean supportDragToSwipe) {
		this.supportDragToSwipe = supportDragToSwipe;
	}

	private boolean supportDragToSwipe = true;
}
