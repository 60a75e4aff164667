/*
 * Builds the user experience programme dialog in code: a padded column with a title, two
 * paragraphs and a join button. The check box passed in belongs to the opening screen and may be
 * null. Joining ticks that box, stores the setting as on and closes the dialog, while a touch
 * outside simply cancels it.
 */
package com.ralberen.keyboard.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.util.SettingsStore;

/**
 * Explains the user experience programme; joining ticks the screen's check box and turns the
 * programme on, closing leaves it as it was.
 */
public class WifiTipPopup extends Dialog {

    public WifiTipPopup(Context context, int themeResId, final CheckBox checkBox) {
        super(context, themeResId);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels and truncated; at a density of 3 this gives 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundResource(R.drawable.pop_share_bg);

        TextView title = new TextView(context);
        title.setText(R.string.user_experience_title);
        root.addView(title);
        TextView content1 = new TextView(context);
        content1.setText(R.string.user_experience_content1);
        root.addView(content1);
        TextView content2 = new TextView(context);
        content2.setText(R.string.user_experience_content2);
        root.addView(content2);

        Button join = new Button(context);
        join.setText(android.R.string.ok);
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no box passed in, the setting is still stored.
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
                SettingsStore.setUserExpImprove(true);
                dismiss();
            }
        });
        root.addView(join);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
