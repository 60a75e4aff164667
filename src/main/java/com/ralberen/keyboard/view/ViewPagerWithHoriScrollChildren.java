/*
 * A ViewPager that stops intercepting touches over registered child views, so those children get
 * horizontal drags on the current page. addChildView stores each child with the page index current
 * when it is registered. onInterceptTouchEvent checks the raw pointer position against each
 * child's global visible rect.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

public class ViewPagerWithHoriScrollChildren extends ViewPager {
    public ViewPagerWithHoriScrollChildren(Context context) {
        super(context);

    }

    public ViewPagerWithHoriScrollChildren(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {

            float curX = ev.getRawX();
            float curY = ev.getRawY();
            for (ChildInfo info : childViews.values()) {
                if (info.view == null)
                    continue;
                Rect rect = new Rect();
                info.view.getGlobalVisibleRect(rect);
                // Only children stored with the current page index count, so a registered view on
                // another page does not block swiping.
                if (info.pageIndex == this.getCurrentItem() && rect.contains((int) curX, (int) curY)) {

                    return false;

                }
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    private HashMap<String, ChildInfo> childViews = new HashMap<>();
    private class ChildInfo {
        int pageIndex;
        View view;
        public ChildInfo(int pageIndex, View view) {
            this.view = view;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Call this while the child's page is current; a repeated key replaces the earlier entry.
     */
    public void addChildView(String key, View view) {
        childViews.put(key,new ChildInfo(getCurrentItem(),view));
    }
    public void clearChildViews() {
        childViews.clear();
    }
}
