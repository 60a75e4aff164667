/*
 * Abstract base for a floating audio view hosted on a RelativeLayout. The host drives it through
 * the lifecycle hooks onResume, onPause and onDetach, and asks it to re-read player state with
 * refreshState. setCanClick does nothing unless a subclass overrides it.
 */
package com.ralberen.keyboard.article.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseFloatAudioMiYuView extends RelativeLayout {

    public BaseFloatAudioMiYuView(Context context) {
        super(context);
    }

    public BaseFloatAudioMiYuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFloatAudioMiYuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void refreshState();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDetach();

    public void setCanClick(boolean canClick) {

    }

}
