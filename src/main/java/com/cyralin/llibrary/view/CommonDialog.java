/*
 * Builds an alert dialog entirely in code: a white rounded column holding an optional icon, a
 * title, a message, a divider and a row of two equal-width buttons. init creates all of these and
 * keeps them in fields, and the setters then fill them in. Every setter and build reads those
 * fields or the dialog, so init (or its aliases create and builder) must run before any of them. A
 * click on either button reaches the listener with that button's id. show calls build before
 * opening, so the window is centred and 280dp wide every time it appears.
 */
package com.cyralin.llibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.DrawableUtils;
import com.cyralin.novellibrary.R;

/**
 * 通用提示框：图标、标题、内容，底部左右两个按钮（id 为 {@code R.id.text_left}、
 * {@code R.id.text_right}，点击交给 {@link OnButtonClickListener}）。
 * <p>
 * Use: {@code init()}, {@code create()} or {@code builder()} makes the dialog; the setters fill
 * it; {@code build()} / {@code updateLayout()} lay it out; {@code show()} / {@code showDialog()}
 * and {@code dismiss()} / {@code closeDialog()} open and close it. A button shows when it has
 * text (or after {@link #showTwoButtons()}); the title hides when empty.
 */
public class CommonDialog {

    /**
     * 按钮点击；id 为被点按钮的 id。实现其中一个方法即可。
     */
    public interface OnButtonClickListener {

        /**
         * Both default methods are called on each click, so implementing either one is enough;
         * implementing both runs both.
         */
        default void onClick(int id) {
        }

        default void onButtonClick(int id) {
        }
    }

    /**
     * Used to build every view and the Dialog.
     */
    private final Context context;
    private Dialog dialog;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Read at click time, so a listener set after init still gets clicks; while it is null, clicks
     * do nothing.
     */
    private OnButtonClickListener listener;

    public CommonDialog(Context context) {
        this.context = context;
    }

    public CommonDialog init() {
        // Each call makes a new Dialog and new views and replaces the fields, so a dialog from an
        // earlier call is no longer reachable through this object.
        dialog = new Dialog(context, R.style.WeslyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp in pixels, the shared inset for the icon, title and message.
        int pad = DensityUtils.dp2px(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackground(DrawableUtils.createRoundDrawable(Color.WHITE, 12));

        iconView = new ImageView(context);
        // Hidden until setIcon receives a non-null drawable.
        iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLp.topMargin = pad;
        root.addView(iconView, iconLp);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        // Hidden until setTitle gets non-empty text or setTitleVisibility shows it.
        titleView.setVisibility(View.GONE);
        titleView.setPadding(pad, pad, pad, 0);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Height is 1 pixel, not 1dp, so the divider stays one pixel thick on any density.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = button(R.id.text_left, Color.parseColor("#999999"));
        rightButton = button(R.id.text_right, Color.parseColor("#333333"));
        // Both buttons get width 0 and weight 1, so visible buttons share the row equally; when
        // one is gone, the other fills the whole row.
        int height = DensityUtils.dp2px(48);
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, height, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, height, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        return this;
    }

    /**
     * Makes a hidden button with the given id; the click handler captures that id, so the listener
     * learns which side was tapped.
     */
    private TextView button(final int id, int color) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(id);
                    listener.onButtonClick(id);
                }
            }
        });
        return button;
    }

    public CommonDialog create() {
        return init();
    }

    public CommonDialog builder() {
        return init();
    }

    public CommonDialog setTitle(String title) {
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Overrides the visibility that setTitle chose; takes View.VISIBLE, INVISIBLE or GONE.
     */
    public CommonDialog setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
        return this;
    }

    public CommonDialog setMessage(String message) {
        // Unlike the title, the message row stays visible even when empty and keeps its padding.
        messageView.setText(message);
        return this;
    }

    public CommonDialog setContent(String content) {
        return setMessage(content);
    }

    /**
     * 图标；null 为不显示。
     */
    public CommonDialog setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setLeftText(String text) {
        leftButton.setText(text);
        // A button appears only with non-empty text; passing null or "" hides it again.
        leftButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setRightText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setCancelText(String text) {
        return setLeftText(text);
    }

    public CommonDialog setConfirmText(String text) {
        return setRightText(text);
    }

    public CommonDialog setLeftTextColor(int color) {
        leftButton.setTextColor(color);
        return this;
    }

    public CommonDialog setRightTextColor(int color) {
        rightButton.setTextColor(color);
        return this;
    }

    /**
     * Shows both buttons whatever their text, so a button with no text appears as an empty
     * tappable area.
     */
    public CommonDialog showTwoButtons() {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 布局：居中，宽 280dp。
     */
    public CommonDialog build() {
        // getWindow can return null, and then gravity and width are left as the dialog style sets
        // them.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width is fixed, to 280dp converted by DensityUtils; the height keeps the
            // window's existing value.
            lp.width = DensityUtils.dp2px(280);
            window.setAttributes(lp);
        }
        return this;
    }

    public CommonDialog updateLayout() {
        return build();
    }

    public void show() {
        // Layout is reapplied on every show, so showing needs no separate build call.
        build();
        dialog.show();
    }

    public void showDialog() {
        show();
    }

    public void dismiss() {
        // Does nothing before init or when the dialog is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void closeDialog() {
        dismiss();
    }
}
