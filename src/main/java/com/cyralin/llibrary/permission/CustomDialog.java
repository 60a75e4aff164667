/*
 * Builds a centered, fixed-width alert dialog from settings collected by a fluent Builder. The
 * Builder setters only fill a Params holder. create() makes the dialog with a fixed theme and
 * hands Params to build(), which inflates the layout, looks up its views, then applies content and
 * styling, click handlers and window size in that order. In Params a zero int, null or false means
 * the layout's own default is kept. Each button click calls its listener if one was given,
 * otherwise it dismisses the dialog.
 */
package com.cyralin.llibrary.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.llibrary.utils.DrawableUtils;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.novellibrary.R;

public class CustomDialog extends Dialog {

    /**
     * Assigned once in build() and read by every later step, including the click handlers at click
     * time.
     */
    private Params params;

    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;
    private View divider;
    private View middleLine;
    private ImageView closeButton;
    private LinearLayout contentLayout;

    protected CustomDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Builder.create() uses this form with its own theme and calls build() right after; the view
     * fields below are assigned only by build().
     */
    protected CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void build(Params params1) {
        this.params = params1;
        // Inflated without a parent, so the root's own layout_ attributes are ignored; the window
        // size is set later in applyWindowLayout().
        View container = LayoutInflater.from(params.context).inflate(R.layout.dialog_customer, null);
        setContentView(container);
        // Replaces the root's background with a white rounded drawable, radius argument 15.
        container.setBackgroundDrawable(DrawableUtils.createRoundedBackground(params.context.getResources().getColor(R.color.white), 15));
        contentLayout = (LinearLayout) container.findViewById(R.id.ll_content);
        middleLine = container.findViewById(R.id.v_middle_line);
        divider = container.findViewById(R.id.v_line);
        titleView = (TextView) container.findViewById(R.id.tv_title);
        messageView = (TextView) container.findViewById(R.id.tv_desc);
        negativeButton = (TextView) container.findViewById(R.id.tv_negative);
        positiveButton = (TextView) container.findViewById(R.id.tv_positive);
        closeButton = (ImageView) container.findViewById(R.id.iv_close);
        // These three read the view fields assigned above, so the lookups must come first;
        // changing this order would leave them null.
        applyContent();
        bindClickListeners();
        applyWindowLayout();
    }

    /**
     * Copies each set value from params onto its view; an unset title, button text or flag leaves
     * that view as the layout defines it.
     */
    private void applyContent() {
        Resources resources = params.context.getResources();
        if (!TextUtils.isEmpty(params.title)) {
            titleView.setText(params.title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.message)) {
            messageView.setText(params.message);
        }
        // Zero is the unset marker for every int field here, so a real gravity, size or color of 0
        // cannot be requested.
        if (params.messageGravity != 0) {
            messageView.setGravity(params.messageGravity);
        }
        if (params.messageSize != 0) {
            // TextView.setTextSize(float) reads the value in scaled pixels, so 16 means 16sp.
            messageView.setTextSize(params.messageSize);
        }
        if (params.messageColor != 0) {
            // messageColor is used as a color resource ID resolved through resources, not as a
            // color value.
            messageView.setTextColor(resources.getColor(params.messageColor));
        }
        if (params.lineSpacing != 0) {
            messageView.setLineSpacing(params.lineSpacing, 1f);
        }
        if (params.middleLineMargin != 0) {
            // Replaces the middle line's layout params outright: full width, 1 pixel high, with
            // only a top margin.
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, 1);
            l.setMargins(0, params.middleLineMargin, 0, 0);
            middleLine.setLayoutParams(l);
        }
        if (params.contentPaddingTop != 0) {
            // Left, right and bottom padding are reset to 0 by this call.
            contentLayout.setPadding(0, params.contentPaddingTop, 0, 0);
        }
        if (!TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setText(params.negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            // Text color is applied only when the button has text.
            if (params.negativeTextColor != 0) {
                negativeButton.setTextColor(resources.getColor(params.negativeTextColor));
            }
        }
        if (!TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setText(params.positiveText);
            if (params.positiveTextColor != 0) {
                positiveButton.setTextColor(resources.getColor(params.positiveTextColor));
            }
            if (params.positiveBackground != null) {
                positiveButton.setBackgroundDrawable(params.positiveBackground);
            }
            positiveButton.setVisibility(View.VISIBLE);
        }
        if (params.showClose) {
            closeButton.setVisibility(View.VISIBLE);
        }
        if (params.showLine) {
            divider.setVisibility(View.VISIBLE);
        }
        // Applied after messageGravity, so when both are set this wins; messageGravity LEFT with
        // secondaryGravity CENTER ends as CENTER.
        if (params.secondaryGravity != 0) {
            messageView.setGravity(params.secondaryGravity);
        }
    }

    /**
     * Handlers are attached only under the same conditions that make the buttons visible in
     * applyContent(). A supplied listener replaces the default dismiss, so it must dismiss the
     * dialog itself if the dialog should close.
     */
    private void bindClickListeners() {
        if (!TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (params.negativeListener != null) {
                        params.negativeListener.onButtonClick(CustomDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (params.positiveListener != null) {
                        params.positiveListener.onButtonClick(CustomDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        if (params.showClose) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (params.closeListener != null) {
                        params.closeListener.onButtonClick(CustomDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Centers the window and sets its width to 270dp converted to pixels; the height stays as the
     * window attributes give it.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) ScreenUtils.dpToPx(270.0F);
        window.setAttributes(lp);
    }

    /**
     * Collects settings into one Params object; every setter returns this for chaining. Each
     * create() call makes a new dialog that reuses the same Params instance.
     */
    public static class Builder {

        private Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setTitleRes(int res) {
            // Resource strings are resolved at once through the builder's context, which the
            // constructor always sets first.
            params.title = params.context.getString(res);
            return this;
        }

        public Builder setMessageRes(int res) {
            params.message = params.context.getString(res);
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setMessageSize(int size) {
            params.messageSize = size;
            return this;
        }

        public Builder setLineSpacing(int lineSpacing) {
            params.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setContentPaddingTop(int paddingTop) {
            params.contentPaddingTop = paddingTop;
            return this;
        }

        public Builder setMiddleLineMargin(int margin) {
            params.middleLineMargin = margin;
            return this;
        }

        public Builder setMessageColor(int color) {
            params.messageColor = color;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            params.messageGravity = gravity;
            return this;
        }

        public Builder setSecondaryGravity(int gravity) {
            params.secondaryGravity = gravity;
            return this;
        }

        public Builder setCloseButton(boolean visible, ButtonClickListener listener) {
            params.showClose = visible;
            params.closeListener = listener;
            return this;
        }

        public Builder setShowLine(boolean visible) {
            params.showLine = visible;
            return this;
        }

        public Builder setPositiveButton(int res, ButtonClickListener listener) {
            // Passes color 0 and no background, which applyContent() treats as keeping the layout
            // defaults.
            return setPositiveButtonStyled(res, 0, null, listener);
        }

        public Builder setPositiveButtonStyled(int res, int textColor,
                                               Drawable background, ButtonClickListener listener) {
            params.positiveText = params.context.getString(res);
            params.positiveTextColor = textColor;
            params.positiveBackground = background;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int res, ButtonClickListener listener) {
            // Leaves negativeTextColor as it is, so a color from an earlier
            // setNegativeButtonStyled() call still applies.
            params.negativeText = params.context.getString(res);
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonStyled(int res, int textColor,
                                               ButtonClickListener listener) {
            params.negativeText = params.context.getString(res);
            params.negativeTextColor = textColor;
            params.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(params.context, R.style.WeslyDialog);
            dialog.build(params);
            return dialog;
        }

        public CustomDialog show() {
            // Builds and shows in one step; the caller gets the dialog back to dismiss or keep.
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }

    /**
     * Plain holder filled by Builder and read by the dialog; zero, null and false all mean not
     * set.
     */
    private static class Params {

        private Context context;
        private String title;
        private String message;
        private int messageGravity;
        private int secondaryGravity;
        private int messageColor;
        private int messageSize;
        private int lineSpacing;
        private int middleLineMargin;
        private int contentPaddingTop;
        private boolean showClose;
        private boolean showLine;

        private String positiveText;
        private int positiveTextColor;
        private ButtonClickListener positiveListener;

        private String negativeText;
        private int negativeTextColor;
        private ButtonClickListener negativeListener;

        private ButtonClickListener closeListener;

        private Drawable positiveBackground;

    }

    /**
     * Gets the dialog so a handler can dismiss it once it has finished its own work.
     */
    public static interface ButtonClickListener {

        void onButtonClick(CustomDialog dialog);

    }

}
