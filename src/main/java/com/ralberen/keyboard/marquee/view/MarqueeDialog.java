/*
 * Shows a modal prompt with a description line and two buttons, built entirely in the constructor
 * from a layout resource. The window is centred, sized to its content with no decor padding, and
 * starts non-cancelable, so only a button, setDismissable(true) or an explicit dismiss closes it.
 * Each button click reports to the optional DialogCallback and then dismisses the dialog.
 */
package com.ralberen.keyboard.marquee.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.cyralin.llibrary.utils.text.StringUtils;

/**
 * 通用提示窗
 *
 */
public class MarqueeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView descText;
    private TextView leftText;
    private TextView rightText;
    private DialogCallback callback;

    /**
     * 通用提示框初始化
     *
     * @param context
     * @param dialogCallback
     */
    public MarqueeDialog(Context context, DialogCallback dialogCallback) {
        this(context, R.style.WeslyDialog, dialogCallback);
    }

    public MarqueeDialog(Context context, int themeResId, DialogCallback dialogCallback) {
        super(context, themeResId);
        this.context = context;
        this.callback = dialogCallback;
        // Views are inflated here, before any setter can run, because setDescText and
        // setButtonTexts write straight into these TextViews.
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_draw_marquee_common, null);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        leftText = (TextView) view.findViewById(R.id.tv_left);
        rightText = (TextView) view.findViewById(R.id.tv_right);
        setContentView(view);
        final Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置窗口四周无边距
        win.getDecorView().setPadding(0, 0, 0, 0);
        // The changed width and height take effect only once the attributes are written back to
        // the window.
        win.setAttributes(lp);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * Text that StringUtils.isEmpty rejects is ignored, so the layout's default text stays.
     */
    public void setDescText(String desc) {
        if (!StringUtils.isEmpty(desc)) {
            descText.setText(desc);
        }
    }

    /**
     * Each label is checked on its own, so an empty value for one button keeps that button's
     * current text while the other still changes.
     */
    public void setButtonTexts(String left, String right) {
        if (!StringUtils.isEmpty(left)) {
            leftText.setText(left);
        }
        if (!StringUtils.isEmpty(right)) {
            rightText.setText(right);
        }
    }

    public void setDismissable(boolean isDismissable) {
        setCancelable(isDismissable);
        setCanceledOnTouchOutside(isDismissable);
    }


    public interface DialogCallback {
        void onLeftClick();

        void onRightClick();
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, while the dialog is still showing; with no callback a
        // click only closes the dialog.
        switch (v.getId()) {
            case R.id.tv_left:
                if (callback != null) {
                    callback.onLeftClick();
                }
                dismiss();
                break;
            case R.id.tv_right:
                if (callback != null) {
                    callback.onRightClick();
                }
                dismiss();
                break;
        }
    }
}
