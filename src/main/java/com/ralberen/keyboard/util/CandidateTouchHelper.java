package com.ralberen.keyboard.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralberen.keyboard.R;

/**
 * The row of operation buttons (add contact, delete word, preview, …) that a long press on a
 * candidate opens over the keyboard. Buttons are kept by id; each shows or hides per candidate.
 * The popup covers the keyboard area and a touch outside the row closes it.
 */
public class CandidateTouchHelper {

    private static final int[] BUTTON_IDS = {R.id.operationBtn1, R.id.operationBtn2, R.id.operationBtn3,
            R.id.operationBtn4, R.id.operationBtn5, R.id.operationBtn6};

    private final Context context;
    private final InputMethodService imeService;
    private View anchor;
    private final FrameLayout root;
    private final LinearLayout row;
    private final SparseArray<ImageView> buttons = new SparseArray<>();
    private PopupWindow popup;
    private PopupWindow.OnDismissListener onDismissListener;

    public CandidateTouchHelper(Context context, View anchor, InputMethodService imeService) {
        this.context = context;
        this.anchor = anchor;
        this.imeService = imeService;
        root = new FrameLayout(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackground(DrawableUtils.createRoundDrawable(DrawableUtils.resolveColor(0xF2FFFFFF), 6));
        int pad = DrawableUtils.dpToPx(context, 4);
        row.setPadding(pad, pad, pad, pad);
        root.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return true;
            }
        });
    }

    /** Heard each time the row closes. */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    /** Adds (or replaces) the button with this id. */
    public void addOperation(int id, int visibility, Drawable icon, View.OnClickListener listener) {
        ImageView button = buttons.get(id);
        if (button == null) {
            button = new ImageView(context);
            int size = DrawableUtils.dpToPx(context, 44);
            int pad = DrawableUtils.dpToPx(context, 8);
            button.setPadding(pad, pad, pad, pad);
            // Button id is the callers' operationBtn(id + 1), which their click listener tells.
            button.setId(id < BUTTON_IDS.length ? BUTTON_IDS[id] : View.generateViewId());
            buttons.put(id, button);
            row.addView(button, new LinearLayout.LayoutParams(size, size));
        }
        setButton(id, visibility, icon, listener);
    }

    public void addButton(int id, int visibility, Drawable icon, View.OnClickListener listener) {
        addOperation(id, visibility, icon, listener);
    }

    /** Shows or hides a button; a null icon or listener keeps the one it has. */
    public void setButton(int id, int visibility, Drawable icon, View.OnClickListener listener) {
        ImageView button = buttons.get(id);
        if (button == null) {
            return;
        }
        button.setVisibility(visibility);
        if (icon != null) {
            button.setImageDrawable(DrawableUtils.tintDrawable(icon));
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }

    /** Removes every button. */
    public void clearCandidates() {
        row.removeAllViews();
        buttons.clear();
    }

    /** The height of the button row. */
    public int getPopupHeight() {
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return row.getMeasuredHeight();
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Covers width x height at (x, y) of the anchor's window and puts the button row above the
     * touched point (pointX, pointY of that area), kept inside it.
     */
    public void show(int x, int y, int width, int height, int pointX, int pointY) {
        if (anchor == null || anchor.getWindowToken() == null || width <= 0 || height <= 0) {
            return;
        }
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rowWidth = row.getMeasuredWidth();
        int rowHeight = row.getMeasuredHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) row.getLayoutParams();
        params.leftMargin = Math.max(0, Math.min(width - rowWidth, pointX - rowWidth / 2));
        params.topMargin = Math.max(0, Math.min(height - rowHeight, pointY - rowHeight));
        row.setLayoutParams(params);
        dismiss();
        popup = new PopupWindow(root, width, height);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setClippingEnabled(false);
        popup.setOnDismissListener(onDismissListener);
        popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /** The row centred on (centerX, centerY) of the parent area at (x, y). */
    public void showAtPosition(int x, int y, int parentWidth, int parentHeight, int centerX, int centerY) {
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        show(x, y, parentWidth, parentHeight, centerX, centerY + row.getMeasuredHeight() / 2);
    }
}
