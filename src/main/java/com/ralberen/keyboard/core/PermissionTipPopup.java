/*
 * Shows a tip text in a full-width, wrap-height popup at the top of the anchor's window; showTip
 * sets the text, then shows the popup.
 */
package com.ralberen.keyboard.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A banner at the top of the screen telling why a permission is asked for. */
public class PermissionTipPopup extends PopupWindow {

    private final TextView textView;

    public PermissionTipPopup(Activity activity) {
        super(new TextView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView = (TextView) getContentView();
        // 16 dp in pixels: at density 2.0 this is 32 px, cut down to an int.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        // ARGB colour: black with alpha 0xCC (204 of 255), behind the white text.
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
    }

    public void showTip(View anchor, String tip) {
        textView.setText(tip);
        showAtLocation(anchor, Gravity.TOP, 0, 0);
    }
}
