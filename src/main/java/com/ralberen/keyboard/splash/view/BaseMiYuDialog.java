/*
 * Keeps the settings from its chained setters in fields and applies them at set points of the
 * fragment's life: the no-title style and theme in onCreate, and the outside tap, background, dim,
 * gravity, size and animation of the window in onStart, each time the dialog starts. onCreateView
 * inflates the subclass's layout and passes it, wrapped in a ViewHolder, to onViewConvert before
 * returning it.
 */
package com.ralberen.keyboard.splash.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment made from a layout: the subclass names the layout and the window animation and
 * binds the views; the setters give the window's size, gravity, dim and whether a tap outside
 * closes it.
 */
public abstract class BaseMiYuDialog extends DialogFragment {

    public interface DismissCallback {
        void onDismiss(DialogInterface dialog);
    }

    protected int layoutId;
    protected int animStyle;
    /**
     * Zero or less means wrap content; see onStart.
     */
    private int width;
    private int height;
    private int gravity = Gravity.CENTER;
    private float dimAmount = 0.5f;
    private boolean outsideCancelable = true;
    private int themeStyle;
    private DismissCallback dismissCallback;

    public abstract int getLayoutId();

    public abstract int getAnimStyle();

    public abstract void onViewConvert(ViewHolder viewHolder, BaseMiYuDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A themeStyle of 0 lets DialogFragment pick its default theme for the style.
        setStyle(STYLE_NO_TITLE, themeStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before the view is in the dialog's window, so the subclass binds text and listeners
        // here.
        onViewConvert(ViewHolder.of(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when the fragment is not shown as a dialog; then the window settings
        // are skipped.
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(outsideCancelable);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show
            // instead of the theme's.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.gravity = gravity;
            // Only positive pixel sizes are used; 0 and negative values, including the
            // MATCH_PARENT constant (-1), become WRAP_CONTENT.
            params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
            // An animation style of 0 leaves the window's default animation.
            if (getAnimStyle() != 0) {
                window.setWindowAnimations(getAnimStyle());
            }
            // The edited attributes take effect only once set back on the window.
            window.setAttributes(params);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismiss(dialog);
        }
    }

    public BaseMiYuDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseMiYuDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public BaseMiYuDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BaseMiYuDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseMiYuDialog setOutsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        return this;
    }

    /** The dialog's theme; it must be set before the dialog is shown. */
    public BaseMiYuDialog setThemeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
        return this;
    }

    public BaseMiYuDialog setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    public BaseMiYuDialog show(FragmentManager manager) {
        // The tag is the current time in milliseconds, so shows at different moments get different
        // tags; commitAllowingStateLoss adds the fragment even after the activity saved its state,
        // where commit would throw.
        manager.beginTransaction().add(this, String.valueOf(System.currentTimeMillis())).commitAllowingStateLoss();
        return this;
    }
}
