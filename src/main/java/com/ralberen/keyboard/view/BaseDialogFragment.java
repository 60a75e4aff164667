/*
 * Builds a dialog from its subclass's theme, layout, tag, window size and gravity, and lets the
 * subclass set up its views in initView. Each step runs in its lifecycle callback: onCreate fixes
 * the untitled style, onCreateView inflates the layout, onViewCreated calls initView, and onStart
 * sizes the window. A dismiss listener, if one is set, hears of each close.
 */
package com.ralberen.keyboard.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment built from its subclass's layout, style, size and gravity; it tells its
 * dismiss listener when it closes.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    private OnDialogDismissListener dismissListener;

    public abstract String getAddTag();

    public abstract int getStyle();

    public abstract int getResourceId();

    public abstract void initView();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getGravity();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's style becomes the theme of an untitled dialog; it is set here because it
        // must be in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, getStyle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment adds the view itself.
        return inflater.inflate(getResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only once the view exists, so findView can reach the layout's views from
        // initView.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no dialog when the fragment is shown as a plain embedded fragment, so there is
        // no window to size.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getWidth();
            params.height = getHeight();
            params.gravity = getGravity();
            window.setAttributes(params);
        }
    }

    public View findView(int id) {
        View root = getView();
        // Returns null before the view is created or after it is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    public void clearViewCache() {
    }

    public void show(FragmentManager manager) {
        show(manager, getAddTag());
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
