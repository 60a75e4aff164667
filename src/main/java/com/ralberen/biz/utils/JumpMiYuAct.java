package com.ralberen.biz.utils;

import android.app.Activity;
import android.os.Bundle;

/** Trampoline of {@link LauncherJumpActivityUtil} in the main process: runs the pending launch and finishes. */
public class JumpMiYuAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LauncherJumpActivityUtil.runPending(this);
        } finally {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
