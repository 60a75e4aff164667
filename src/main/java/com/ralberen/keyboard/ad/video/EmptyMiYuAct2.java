/*
 * Opens a 10-pixel top-left activity that publishes the "event_need_setting_activity" event and
 * closes itself 100 ms after creation. It reads no extras and starts no ad.
 */
package com.ralberen.keyboard.ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.cyralin.llibrary.utils.ContextUtils;

public class EmptyMiYuAct2 extends BaseActivity {

    private LinearLayout emptyLayout;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EmptyMiYuAct2.class);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start this activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.search_box_dialog);
        setContentView(R.layout.empty_view);

        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.x = 0;
        wmlp.y = 0;
        wmlp.height = 10;
        wmlp.width = 10;
        window.setAttributes(wmlp);
        // A failing publish is printed and does not stop the finish scheduled below.
        try {
            AndromedaEventManager.Companion.get().publishEvent("event_need_setting_activity", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        emptyLayout = findViewById(R.id.ll_empty);

        // finishSelf is posted on ContextUtils' handler rather than called directly, so onCreate
        // completes before the activity closes.
        ContextUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finishSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100L);

    }

    @Override
    protected boolean isNeedAds() {
        return false;
    }

}
