package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.ralberen.keyboard.MiYuIMEService;

/**
 * The base of the popups over the keyboard (guide, input type, text edit, active emoji): a
 * PopupWindow of the given size, with no window animation unless {@link #animationStyle} names one,
 * that hears its own dismissal. Subclasses hook {@link #onShow}, {@link #onDismiss},
 * {@link #onStateChanged} (the editor's state changed), {@link #applyTheme} and {@link #refresh}.
 */
public class PopupBase extends PopupWindow implements PopupWindow.OnDismissListener {

    protected final Context context;
    protected final MiYuIMEService imeService;
    /** The window animation style applied by {@link #initView}; 0 for none. */
    protected int animationStyle = 0;
    /** How the popup sits over the keyboard: 0 a plain popup. */
    protected int popupMode = 0;
    /** The alpha (0-255) of the popup's backgrounds. */
    protected int backgroundAlpha = 255;
    /** Whether the popup fills the keyboard's whole region rather than the part below the candidate bar. */
    protected boolean fullMode;
    /**
     * Message 0 repeats a held delete key: one character is deleted, and the message comes again
     * after {@link #REPEAT_DELAY_MS} until it is removed (key released or popup closed).
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && imeService != null) {
                imeService.handleBackspace2();
                sendEmptyMessageDelayed(0, REPEAT_DELAY_MS);
            }
        }
    };

    static final long REPEAT_DELAY_MS = 50;

    public PopupBase(Context context, MiYuIMEService service, int width, int height) {
        super(context);
        this.context = context;
        this.imeService = service;
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(this);
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    /** Prepares the window before it is shown. */
    public void initView() {
        setAnimationStyle(animationStyle);
    }

    /** Closes the popup; without animate no window animation runs. */
    public void close(boolean animate) {
        if (!animate) {
            setAnimationStyle(0);
        }
        dismiss();
    }

    /** Called right before the popup is shown. */
    public void onShow() {
    }

    @Override
    public void onDismiss() {
    }

    /** The editor's text or selection changed. */
    public void onStateChanged() {
    }

    /** The keyboard's theme changed: the content is drawn again. */
    public void applyTheme() {
        View content = getContentView();
        if (content != null) {
            content.invalidate();
        }
    }

    /** The popup's data should be loaded again. */
    public void refresh() {
    }

    protected void updateBackground(Drawable background) {
        View content = getContentView();
        if (content != null && background != null) {
            content.setBackground(background);
        }
    }
}
