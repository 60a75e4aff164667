/*
 * Shows a full-screen confirmation dialog with a message and two buttons; each button calls one
 * ConfirmListener method and then dismisses the dialog. The static show factory builds the dialog,
 * sets the listener and the message, and returns it. Views are inflated and bound inside the
 * constructor, so setContent can write to contentView right after construction.
 */
package com.ralberen.keyboard.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralberen.keyboard.R;

public class DeleteConfirmDialog extends Dialog {


    public static DeleteConfirmDialog show(Activity activity, String content, ConfirmListener listener) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog(activity);
        dialog.setListener(listener);
        dialog.setContent(content);
        return dialog;
    }

    private Activity activity;
    private View refuseView;
    private View confirmView;
    private String content;
    private ConfirmListener listener;
    private TextView contentView;

    private void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    private void setContent(String content) {
        this.content = content;
        // contentView is assigned by initViews during construction, and the factory only calls
        // this afterwards, so the view already exists.
        contentView.setText(content);
    }

    public DeleteConfirmDialog(@android.support.annotation.NonNull Activity activity) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;

        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_common_delete, null);
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);

        // initViews finds views in the inflated layout, so it must run after setContentView.
        initViews();
        setupWindow();
    }

    private void initViews() {
        contentView = findViewById(R.id.content);
        refuseView = findViewById(R.id.refuse);
        confirmView = findViewById(R.id.conform);

        refuseView.setOnClickListener(this::onRefuseClick);
        confirmView.setOnClickListener(this::onConfirmClick);
    }

    private void onRefuseClick(View view) {
        if (listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    private void setupWindow() {
        // The transparent window background and MATCH_PARENT size leave the layout's own root to
        // draw the visible box across the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
