package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberen.keyboard.MiYuIMEService;

/**
 * Shows one custom "blossom" text below the candidate bar; a tap commits it and closes the popup.
 */
public class BlossomCustomPopupWindow extends PopupWindow {

    private final Context context;
    private final MiYuIMEService service;
    private TextView contentView;
    private String content;

    public BlossomCustomPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context);
        this.context = context;
        this.service = service;
        setWidth(width);
        setHeight(height);
    }

    public void setupViews() {
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(18);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != null) {
                    service.commitText(service.getCurrentInputConnection(), content);
                }
                dismiss();
            }
        });
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
