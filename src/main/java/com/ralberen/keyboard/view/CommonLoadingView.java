package com.ralberen.keyboard.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cyralin.llibrary.view.loading.LoadingView;
import com.ralberen.keyboard.R;

/**
 * The lists' loading spinner: shown and animated while loading, hidden and stopped after.
 */
public class CommonLoadingView extends FrameLayout {
    private LoadingView loadingView;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_progress_view, this);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        loadingView.setColor(ContextCompat.getColor(context, R.color.color_common_btn));
    }

    /** Shows the spinner and runs it, or stops it and hides the view. */
    public void setLoading(boolean loading) {
        setVisibility(loading ? VISIBLE : GONE);
        if (loading) {
            start();
        } else {
            stop();
        }
    }

    /** Runs the animation again if the view is showing (the page came back). */
    public void start() {
        if (loadingView != null && getVisibility() == VISIBLE) {
            loadingView.start();
        }
    }

    public void stop() {
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    /** Stops for good: the page is gone. */
    public void release() {
        stop();
        loadingView = null;
    }
}
