/*
 * Builds the About screen in code: a centred column with the app's launcher icon, label and
 * version, with 48dp of vertical padding. The action bar titled 关于我们 is then added above it.
 */
package com.ralberen.keyboard.activity.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;

/**
 * "About us": the app's icon, name and version.
 */
public class AboutMiYuActAct extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutMiYuActAct.class);
        // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start a screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (48 * getResources().getDisplayMetrics().density);
        root.setPadding(0, padding, 0, padding);

        ImageView icon = new ImageView(this);
        icon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        root.addView(icon);

        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(18);
        name.setGravity(Gravity.CENTER);
        root.addView(name);

        TextView version = new TextView(this);
        version.setId(R.id.tv_version);
        // When no version is found, the text reads just "V".
        version.setText("V" + versionName());
        version.setGravity(Gravity.CENTER);
        root.addView(version);

        setContentView(root);
        // Called after setContentView, so the bar wraps this column below it.
        initActionbar(false, "关于我们");
    }

    private String versionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
