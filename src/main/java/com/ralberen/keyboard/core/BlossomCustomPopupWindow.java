/*
 * A popup whose only content is a centred TextView. setupViews must run before the popup is shown,
 * because it builds the text view and sets the tap handler. The tap commits the current content to
 * the input connection and then closes the popup.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.view.PopupBase;

/**
 * Shows one custom "blossom" text below the candidate bar; a tap commits it and closes the popup.
 */
public class BlossomCustomPopupWindow extends PopupBase {

    private TextView contentView;
    private String content;

    public BlossomCustomPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(18);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != null) {
                    // Content set before setupViews is still committed on tap, although the text
                    // view does not show it. A null content only closes the popup.
                    imeService.commitText(imeService.getCurrentInputConnection(), content);
                }
                dismiss();
            }
        });
        setContentView(contentView);
        setOutsideTouchable(true);
    }

    /**
     * Stores the text for the tap and shows it when the view already exists.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
