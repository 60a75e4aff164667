/*
 * A transparent Activity that PermissionRequester starts with a permission list and a request id.
 * It asks the system once, folds the grant results into one boolean, and hands that back under the
 * same id. The delivered flag lets only the first outcome count, whether it comes from the result
 * callback or from onDestroy.
 */
package com.cyralin.llibrary.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 透明页面：替 {@link PermissionRequester} 向系统申请权限，拿到结果后交回并关闭。
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST_ID = "request_id";

    private static final int REQUEST_CODE = 1;

    private int requestId;
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Only a fresh start asks; a recreated instance waits for the answer to the request
        // already made.
        if (savedInstanceState == null) {
            requestPermissions(permissions == null ? new String[0] : permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted: that counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // finish leads on to onDestroy, and there the delivered flag stops deliver(false) from
        // replacing this result.
        deliver(granted);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closed before the system answered: the request is denied.
        if (isFinishing()) {
            deliver(false);
        }
        super.onDestroy();
    }

    private void deliver(boolean granted) {
        if (!delivered) {
            delivered = true;
            PermissionRequester.getInstance().deliver(requestId, granted);
        }
    }
}
