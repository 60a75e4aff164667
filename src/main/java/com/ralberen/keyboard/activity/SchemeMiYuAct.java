package com.ralberen.keyboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import android.support.annotation.Nullable;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.splash.WelcomeMiYuAct;
import com.cyralin.llibrary.utils.ActivityStackManager;
import com.cyralin.llibrary.utils.ContextUtils;

import java.util.HashMap;

import kotlin.Metadata;

/**
 * Opens the welcome screen unless the settings or welcome screen is already running.
 */
@Metadata(bv = {1, 0, 3}, d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0016\u00a8\u0006\u0007"}, d2 = {"Lcom/ralberen/keyboard/activity/SchemeMiYuAct;", "Lcom/ralberen/keyboard/activity/base/BaseActivity;", "()V", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "app_miyuRelease"}, k = 1, mv = {1, 1, 13})
public final class SchemeMiYuAct extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (ActivityStackManager.getInstance().hasActivity(SettingMiYuAct.class.getCanonicalName())
                    || ActivityStackManager.getInstance().hasActivity(WelcomeMiYuAct.class.getCanonicalName())) {
                finish();
            } else {
                startActivity(new Intent(ContextUtils.getContext(),
                        WelcomeMiYuAct.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }
}
