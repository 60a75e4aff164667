/*
 * Stand-in for com.github.mmin18.widget.RealtimeBlurView (not served by Maven Central), a view
 * that blurs what lies behind it. The app only places, moves and shows or hides it; the stand-in
 * is a plain view that draws its background.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
