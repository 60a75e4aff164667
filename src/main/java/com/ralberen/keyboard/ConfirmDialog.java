package com.ralberen.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a title, an optional header line, a message or a custom content view,
 * and up to two buttons. A click on a button hands the dialog to its listener and then closes it.
 * Shown from the input method service, it needs the keyboard's window token (setWindowToken).
 */
public class ConfirmDialog extends Dialog {

    private final Context ownerContext;
    private View rootView;
    private TextView titleView;
    private TextView headerView;
    private TextView messageView;
    private FrameLayout contentFrame;
    private TextView negativeButton;
    private TextView positiveButton;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        this(context, R.style.WeslyDialog);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        ownerContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        super.setContentView(rootView);
        initViews();
    }

    /**
     * Finds the dialog's views. Subclasses that show more of the layout extend it.
     */
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        headerView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.tv_message);
        contentFrame = (FrameLayout) findViewById(R.id.content);
        negativeButton = (TextView) findViewById(R.id.tv_cancel);
        positiveButton = (TextView) findViewById(R.id.tv_confirm);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(positiveListener, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    private void onButtonClick(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(this, which);
        }
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setHeaderText(CharSequence header) {
        headerView.setText(header);
        headerView.setVisibility(header == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessageText(getContext().getString(messageId));
    }

    public void setMessage(CharSequence message) {
        setMessageText(message);
    }

    public void setMessageText(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(CharSequence message, int color) {
        messageView.setTextColor(color);
        setMessageText(message);
    }

    /**
     * A message in the given size (pixels) and colour, centred, on at most maxLines lines.
     */
    public void setPopupText(CharSequence text, int textSizePx, int color, int maxLines) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        messageView.setGravity(Gravity.CENTER);
        messageView.setMaxLines(maxLines);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        setMessageText(text, color);
    }

    public void setPopupFlags(boolean cancelable, boolean canceledOnTouchOutside) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * The single button of the popup: an icon, with text if given.
     */
    public void setPopupButton(CharSequence text, Drawable icon, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        positiveButton.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * The view takes the place of the message, between the title and the buttons.
     */
    @Override
    public void setContentView(View view) {
        setCustomContent(view, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Like setContentView, with the content's width in pixels.
     */
    public void setCustomContent(View view, int width) {
        contentFrame.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentFrame.addView(view, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener, false);
    }

    /**
     * A disabled button is shown greyed and takes no clicks.
     */
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, boolean disabled) {
        positiveListener = listener;
        setButton(positiveButton, text, disabled);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        setButton(negativeButton, text, false);
    }

    private void setButton(TextView button, CharSequence text, boolean disabled) {
        button.setText(text);
        button.setEnabled(!disabled);
        button.setAlpha(disabled ? 0.4f : 1f);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the dialog to another window (the keyboard's), as a dialog shown from a service
     * must be.
     */
    public void setWindowToken(IBinder token) {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.token = token;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        w.setAttributes(lp);
        w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * A dialog of an activity that is finishing or gone is not shown.
     */
    protected boolean isShowable(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    @Override
    public void show() {
        if (!isShowable(ownerContext)) {
            return;
        }
        super.show();
    }
}
