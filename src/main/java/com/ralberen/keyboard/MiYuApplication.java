/*
 * An Application that hands initialization and configuration changes to an AppContext, created
 * lazily by whichever callback runs first. startActivity starts the two jump activities directly.
 * Every other intent goes through LauncherJumpActivityUtil, whose callback lets SdkInitializer
 * claim the intent before it is started.
 */
package com.ralberen.keyboard;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import com.ralberen.biz.utils.JumpBusinessMiYuAct;
import com.ralberen.biz.utils.JumpMiYuAct;
import com.ralberen.biz.utils.LauncherJumpActivityUtil;
import com.ralberen.shadow.advert.SdkInitializer;
import com.cyralin.llibrary.utils.AppUtils;

/**
 * @ClassName: MiYuApplication
 * @PackageName: com.ralberen.keyboard
 * @Description: Application简单封装，把Application的加载交给了{@link AppContext} 处理
 */
public class MiYuApplication extends Application {

    /**
     * Created by ensureInitializer on first use, since attachBaseContext runs before onCreate.
     */
    AppContext initializer;



    @Override
    public void startActivity(Intent intent) {
        ComponentName cn = intent.getComponent();
        // Exceptions from starting the two jump activities are ignored.
        if (cn != null && cn.getClassName() != null
                && (cn.getClassName().equals(JumpBusinessMiYuAct.class.getName()) || cn.getClassName().equals(JumpMiYuAct.class.getName()))) {
            try {
                super.startActivity(intent);
            } catch (Exception e) {
            }
            return;
        }
        LauncherJumpActivityUtil.launch(this, new LauncherJumpActivityUtil.LaunchCallback() {
            @Override
            public void call(Context context) {
                try {
                    // When SdkInitializer reports that it handles the intent, nothing is started
                    // here. If the check throws, the start proceeds.
                    if (SdkInitializer.shouldHandleIntent(MiYuApplication.this, intent)) {
                        return;
                    }
                } catch (Exception e) {
                }
                try {
                    MiYuApplication.super.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ensureInitializer();
        initializer.initialize();

    }

    private void ensureInitializer() {
        if (initializer == null) {
            initializer = new AppContext(this);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ensureInitializer();
        initializer.onConfigurationChanged(newConfig);
    }


    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        try {
            // 非主进程使用单独的WebView数据目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = AppUtils.getProcessName();
                String packageName = base.getPackageName();
                if (!packageName.equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception | Error e) {

        }
        ensureInitializer();
        // attachContext receives the base context only after super.attachBaseContext has stored
        // it.
        initializer.attachContext(base);

    }
}
