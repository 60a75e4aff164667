package com.ralberen.keyboard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The gold task spot at the right of the candidate bar (R.id.gold_task_view, gone at first): a hint
 * of the running task's progress, and a flag icon while an assist popup belongs to it. A hint shown
 * with auto-hide goes away after {@link #AUTO_HIDE_MS}.
 */
public class GoldTaskView extends LinearLayout {

    static final long AUTO_HIDE_MS = 3000;

    private final ImageView flagView;
    private final TextView hintView;
    private boolean running;

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public GoldTaskView(Context context) {
        this(context, null);
    }

    public GoldTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        flagView = new ImageView(context);
        flagView.setVisibility(GONE);
        addView(flagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setSingleLine(true);
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** A task's hint is showing. */
    public boolean isRunning() {
        return running;
    }

    /** Shows the task's progress hint; with autoHide it goes away after a while. */
    public void updateHint(String text, boolean autoHide) {
        removeCallbacks(this.autoHide);
        if (TextUtils.isEmpty(text)) {
            hide();
            return;
        }
        hintView.setText(text);
        running = true;
        setVisibility(View.VISIBLE);
        if (autoHide) {
            postDelayed(this.autoHide, AUTO_HIDE_MS);
        }
    }

    /** Shows or hides the flag icon of an assist popup. */
    public void setPopFlag(boolean show, int drawableRes) {
        if (show && drawableRes != -1) {
            flagView.setImageResource(drawableRes);
            flagView.setVisibility(VISIBLE);
        } else {
            flagView.setVisibility(GONE);
        }
    }

    public void hide() {
        removeCallbacks(autoHide);
        running = false;
        hintView.setText(null);
        setVisibility(View.GONE);
    }

    /** The bar's size or theme changed: lays the view out again. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** The typeface changed: the hint is measured again; without a task the view stays hidden. */
    public void refreshTasks() {
        if (!running) {
            hide();
        } else {
            hintView.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoHide);
        super.onDetachedFromWindow();
    }
}
