/*
 * Styles the settings screens' seek bars through one shared instance: every change of thumb swaps
 * in a new 20 dp oval drawable, and most setters then move the progress and recolour the bound end
 * labels. The label pair and the value bubble are fields of that instance, so whichever bar calls
 * last drives them. Dragging calls start tracking, which cancels any pending hide, and stop
 * tracking, which hides the bubble one second later; the hide runnable runs on the main looper.
 */
package com.ralberen.keyboard.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The look of the settings screens' seek bars: the thumb is plain, marked (at the default or
 * middle value), off (at 0 of a sound bar) or disabled; the two end labels show which end the
 * value is nearer to; and a small bubble over the thumb shows the value while it is dragged and
 * hides a moment after.
 */
public class SeekBarHelper {

    private static final int COLOR_NORMAL = 0xFFFFFFFF;
    private static final int COLOR_BORDER = 0xFFCCCCCC;
    private static final int COLOR_MARKED = 0xFF6BA4FF;
    private static final int COLOR_OFF = 0xFFBBBBBB;
    private static final int COLOR_LABEL = 0xFF999999;
    private static final int COLOR_LABEL_NEAR = 0xFF333333;
    private static final long HIDE_DELAY_MS = 1000L;

    /**
     * Created on first call to getInstance and kept for the process; all bars share it.
     */
    private static SeekBarHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView smallLabel;
    private TextView bigLabel;
    private PopupWindow bubble;
    private TextView bubbleText;
    private boolean tracking;

    /**
     * Checks isShowing so that a hide firing after the bubble was already dismissed does nothing.
     */
    private final Runnable hideBubble = new Runnable() {
        @Override
        public void run() {
            if (bubble != null && bubble.isShowing()) {
                bubble.dismiss();
            }
        }
    };

    public static SeekBarHelper getInstance() {
        if (instance == null) {
            instance = new SeekBarHelper();
        }
        return instance;
    }

    /**
     * Fill plus a 1 dp stroke; the plain thumb uses a grey border, while the marked and off thumbs
     * stroke in their fill colour.
     */
    private static Drawable thumb(SeekBar bar, int fill, int border) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        int size = DrawableUtils.dpToPx(bar.getContext(), 20);
        d.setSize(size, size);
        d.setColor(fill);
        d.setStroke(DrawableUtils.dpToPx(bar.getContext(), 1), border);
        return d;
    }

    /**
     * AbsSeekBar.setThumb resets the thumb offset to half the new thumb's width, so the old offset
     * is saved and put back to keep the thumb where it was.
     */
    private void setThumb(SeekBar bar, int fill, int border) {
        int offset = bar.getThumbOffset();
        bar.setThumb(thumb(bar, fill, border));
        bar.setThumbOffset(offset);
    }

    // ---- end labels ----

    /** The labels at the low and high ends of the bar. */
    public void bindLabels(TextView small, TextView big, SeekBar bar) {
        // Only the last bound pair is kept; any bar passed to updateLabels later recolours these
        // labels.
        smallLabel = small;
        bigLabel = big;
        updateLabels(bar);
    }

    /** The label of the end that the value is nearer to stands out. */
    public void updateLabels(SeekBar bar) {
        if (smallLabel == null || bigLabel == null || bar == null) {
            return;
        }
        // Integer halves: with max 10, progress 6 darkens the big label, 4 darkens the small
        // label, and 5 (the exact middle) leaves both grey. With an odd max such as 9, no progress
        // is exactly the middle.
        boolean nearBig = bar.getProgress() * 2 > bar.getMax();
        boolean middle = bar.getProgress() * 2 == bar.getMax();
        smallLabel.setTextColor(!nearBig && !middle ? COLOR_LABEL_NEAR : COLOR_LABEL);
        bigLabel.setTextColor(nearBig ? COLOR_LABEL_NEAR : COLOR_LABEL);
    }

    // ---- plain and marked thumb ----

    public void applyThumb(SeekBar bar, int progress) {
        setThumb(bar, COLOR_NORMAL, COLOR_BORDER);
        bar.setProgress(progress);
        updateLabels(bar);
    }

    /** The bar at its marked value (the default or the middle). */
    public void applyThumbAtEdge(SeekBar bar, int progress) {
        setThumb(bar, COLOR_MARKED, COLOR_MARKED);
        bar.setProgress(progress);
        updateLabels(bar);
    }

    /** The dragged bar reached the marked value. */
    public void applyThumbFinal(SeekBar bar, int progress) {
        // Moves the bar only when the value differs; the thumb drawable is left as it is, so the
        // marked style must already be set.
        if (bar.getProgress() != progress) {
            bar.setProgress(progress);
        }
        updateLabels(bar);
    }

    public void applyThumbHighlight(SeekBar bar) {
        setThumb(bar, COLOR_MARKED, COLOR_MARKED);
    }

    public void applyThumbNormal(SeekBar bar) {
        setThumb(bar, COLOR_NORMAL, COLOR_BORDER);
        updateLabels(bar);
    }

    /**
     * These setters are other names for the apply methods above and add no behaviour.
     */
    public void setCenter(SeekBar bar, int progress) {
        applyThumbAtEdge(bar, progress);
    }

    public void setPosition(SeekBar bar, int progress) {
        applyThumb(bar, progress);
    }

    public void applyCenter(SeekBar bar, int progress) {
        applyThumbFinal(bar, progress);
    }

    public void markCenter(SeekBar bar) {
        applyThumbHighlight(bar);
    }

    public void setDefaultProgress(SeekBar bar, int progress) {
        applyThumbAtEdge(bar, progress);
    }

    public void setProgress(SeekBar bar, int progress) {
        applyThumb(bar, progress);
    }

    public void markDefault(SeekBar bar) {
        applyThumbHighlight(bar);
    }

    public void clearDefaultMark(SeekBar bar) {
        applyThumbNormal(bar);
    }

    /** A value near the default was let go: the bar sits at the default. */
    public void snapToDefault(SeekBar bar, int progress) {
        // Unlike applyThumbFinal, the end labels are not recoloured here.
        if (bar.getProgress() != progress) {
            bar.setProgress(progress);
        }
    }

    public void setDisabledStyle(SeekBar bar) {
        setThumb(bar, COLOR_OFF, COLOR_OFF);
        bar.setEnabled(false);
    }

    // ---- sound bars: 0 is off ----

    public void initOff(SeekBar bar, int level) {
        // The style is set before the progress, so the bar never shows the new level with the old
        // thumb.
        applyOffStyle(bar);
        bar.setProgress(level);
    }

    public void initOn(SeekBar bar, int level) {
        applyOnStyle(bar);
        bar.setProgress(level);
    }

    public void applyOffStyle(SeekBar bar) {
        setThumb(bar, COLOR_OFF, COLOR_OFF);
    }

    public void applyOnStyle(SeekBar bar) {
        setThumb(bar, COLOR_NORMAL, COLOR_BORDER);
    }

    public void setOffProgress(SeekBar bar, int progress) {
        if (bar.getProgress() != progress) {
            bar.setProgress(progress);
        }
    }

    // ---- dragging ----

    public void startTrackingTouch() {
        // Each drag step passes here through onProgressChanged, so a hide scheduled by an earlier
        // release is cancelled while the value keeps changing.
        tracking = true;
        cancelHide();
    }

    public void stopTrackingTouch() {
        tracking = false;
        scheduleHide();
    }

    public void beginAdjust() {
        startTrackingTouch();
    }

    public void endAdjust() {
        stopTrackingTouch();
    }

    public void onProgressChanged() {
        startTrackingTouch();
    }

    public void onStopTracking() {
        stopTrackingTouch();
    }

    /** Shows the text in the bubble over the thumb at the given progress. */
    public void showProgressText(SeekBar bar, int progress, String text) {
        // With no window token the bar is not attached, and a PopupWindow cannot be shown from it,
        // so nothing is shown.
        if (bar.getWindowToken() == null) {
            return;
        }
        // Built once from the first bar's context and then reused for every bar; it is not
        // touchable, so touches go through to the bar.
        if (bubble == null) {
            bubbleText = new TextView(bar.getContext());
            bubbleText.setTextColor(Color.WHITE);
            bubbleText.setGravity(Gravity.CENTER);
            int pad = DrawableUtils.dpToPx(bar.getContext(), 4);
            bubbleText.setPadding(pad * 2, pad, pad * 2, pad);
            bubbleText.setBackground(DrawableUtils.createRoundDrawable(0xCC333333, 4));
            bubble = new PopupWindow(bubbleText, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            bubble.setTouchable(false);
        }
        bubbleText.setText(text);
        // Unspecified measure specs give the text's natural size, which is needed for centring
        // before the bubble is laid out.
        bubbleText.measure(0, 0);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Centres the bubble over the thumb: with width 300, padding 20 on each side, max 100 and
        // progress 50, the track is 260 and x is 20 + 130 minus half the bubble width. A max of 0
        // avoids the division and puts the bubble at the left padding.
        int x = bar.getPaddingLeft() + (bar.getMax() == 0 ? 0 : track * progress / bar.getMax())
                - bubbleText.getMeasuredWidth() / 2;
        // showAsDropDown places the bubble below the bar, so subtracting both heights lifts it
        // above the bar.
        int y = -bar.getHeight() - bubbleText.getMeasuredHeight();
        if (bubble.isShowing()) {
            // The -1 width and height keep the bubble's current size while it moves.
            bubble.update(bar, x, y, -1, -1);
        } else {
            bubble.showAsDropDown(bar, x, y);
        }
        // Showing always cancels the pending hide, so the bubble stays up until scheduleHide is
        // called again.
        cancelHide();
    }

    public void scheduleHide() {
        handler.removeCallbacks(hideBubble);
        handler.postDelayed(hideBubble, HIDE_DELAY_MS);
    }

    public void cancelHide() {
        handler.removeCallbacks(hideBubble);
    }
}
