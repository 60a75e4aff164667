/*
 * Shows a full-screen dialog with a transparent window background, inflated from a layout with the
 * given activity; tapping the root view dismisses it. The constructor sets up everything, so the
 * static create method only wraps it.
 */
package com.ralberen.keyboard.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralberen.keyboard.R;

public class GifAddDialog extends Dialog {

    public static GifAddDialog create(Activity activity) {
        return new GifAddDialog(activity);
    }

    private View rootView;
    private Activity activity;

    public GifAddDialog(@NonNull Activity activity) {
        super(activity, R.style.Dialog_Fullscreen);

        this.activity = activity;
        final View content = LayoutInflater.from(this.activity).inflate(R.layout.dialog_gif_add, null);
        // Window features must be requested before content is set; Android throws if
        // requestWindowFeature comes after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        setupRootClick(content);
        setupWindow();
    }

    private void setupRootClick(View content) {
        // The root view fills the window, so a tap anywhere on it that no child consumes closes
        // the dialog.
        rootView = findViewById(R.id.root_view);
        // 点击背景，关闭对话框
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupWindow() {
        // 设置dialog的背景色透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The layout is set to match parent in both directions so the transparent window covers
        // the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
