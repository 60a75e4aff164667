/*
 * Holds a tip's fields, filled through plain setters, and draws them when asked. show finds the
 * running input method's window and builds a rounded dark bubble in code: an optional picture, the
 * text and an optional button. It shows the bubble in a PopupWindow pinned to the top centre. Each
 * instance keeps at most one bubble in window: show replaces any earlier one and dismiss clears
 * it. The button runs runAction before closing, and the auto-hide timer closes only the bubble it
 * was started for.
 */
package com.ralberen.keyboard.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;

/**
 * A tip bubble over the top of the keyboard: a text, an optional picture and an optional button.
 * The button runs the tip's action ("go_web" opens {@link #getUrl()}); a tap on the bubble closes
 * it, and a tip shown with autoHide closes by itself after {@link #AUTO_HIDE_MS}. The kind
 * ({@link #getType()}) and scene name the tip for its caller.
 */
public class GoldTipPopup {

    static final long AUTO_HIDE_MS = 3000;

    private int type;
    private String scene;
    private String action;
    private String url;
    private String content;
    private String buttonText;
    private String image;
    private boolean couponReward;
    /**
     * The bubble currently shown by this instance, or null once dismissed; the auto-hide timer
     * compares against it.
     */
    private PopupWindow window;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The tip's text (the same as its content). */
    public void setText(String text) {
        this.content = text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isCouponReward() {
        return couponReward;
    }

    public void setCouponReward(boolean couponReward) {
        this.couponReward = couponReward;
    }

    /** Shows the bubble at the top of the keyboard's window; false when the keyboard is not up. */
    public boolean show(boolean autoHide) {
        InputMethodService service = AppContext.instance == null ? null
                : AppContext.instance.<InputMethodService>getImeService();
        Dialog dialog = service == null ? null : service.getWindow();
        // A tip without text is never shown, even when it has a picture or a button.
        if (dialog == null || dialog.getWindow() == null || TextUtils.isEmpty(content)) {
            return false;
        }
        View anchor = dialog.getWindow().getDecorView();
        // The keyboard's window must be attached, with a token, before a popup can be shown over
        // it.
        if (anchor.getWindowToken() == null) {
            return false;
        }
        Context context = anchor.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 8dp converted to pixels and used for both padding and corner radius; at density 2.0 it
        // is 16 px.
        int pad = (int) (8 * density);

        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.HORIZONTAL);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        bubble.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6333333);
        bg.setCornerRadius(pad);
        bubble.setBackground(bg);
        if (!TextUtils.isEmpty(image)) {
            ImageView picture = new ImageView(context);
            int size = (int) (32 * density);
            bubble.addView(picture, new LinearLayout.LayoutParams(size, size));
            // Glide fills the picture after it loads, so the bubble may first appear with an empty
            // 32dp square.
            Glide.with(context).load(image).into(picture);
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(content);
        text.setPadding(pad, 0, pad, 0);
        bubble.addView(text);
        if (!TextUtils.isEmpty(buttonText)) {
            TextView button = new TextView(context);
            button.setTextColor(0xFFFFC107);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs with the button's context before the bubble closes.
                    runAction(v.getContext());
                    dismiss();
                }
            });
            bubble.addView(button);
        }
        // A tap anywhere else on the bubble, text or picture included, only closes it.
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A second show on the same tip replaces the bubble already up instead of stacking another
        // one.
        dismiss();
        window = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With clipping off, the popup may sit partly outside the screen instead of being pushed
        // back inside it.
        window.setClippingEnabled(false);
        window.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (autoHide) {
            // Captured so the delayed close acts only if this same popup is still current; after a
            // dismiss or a newer show, window differs and the timer does nothing.
            final PopupWindow shown = window;
            bubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (window == shown) {
                        dismiss();
                    }
                }
            }, AUTO_HIDE_MS);
        }
        return true;
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        // Nulled even when the popup was already closed some other way, so a pending timer sees a
        // mismatch.
        window = null;
    }

    private void runAction(Context context) {
        // Only "go_web" with a non-empty url does anything; any other action just lets the bubble
        // close.
        if ("go_web".equals(action) && !TextUtils.isEmpty(url)) {
            WebBaseMiYuAct.startActivity(context, null, url);
        }
    }
}
