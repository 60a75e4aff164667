/*
 * Turns a permission request into either an immediate callback or a round trip through
 * PermissionActivity. The callback waits in a table under a fresh id, the id travels in the
 * intent, and deliver takes the callback out and calls it when the activity reports back. The
 * shared instance owns that table, so request and deliver must go through the same object.
 */
package com.cyralin.llibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

/**
 * 运行时权限申请：已全部授予时立即回调；否则打开透明的 {@link PermissionActivity} 向系统申请，
 * 结果回到 callback。任何 Context 都可以发起（输入法服务、Application 也行）。
 */
public class PermissionRequester {

    private static final PermissionRequester INSTANCE = new PermissionRequester();

    /**
     * Callbacks waiting for PermissionActivity, keyed by request id; a null callback may be
     * stored, and deliver then finds nothing to call.
     */
    private final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private int nextId;

    protected PermissionRequester() {
    }

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String[] permissions) {
        return PermissionChecker.hasPermissions(context, permissions);
    }

    public void request(Context context, String[] permissions, PermissionCallback callback) {
        // Below Android 6 permissions are granted at install time, so there is nothing to ask; a
        // null callback is simply skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionChecker.hasPermissions(context, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        int id;
        // The lock keeps ids unique when requests come from several threads; ids start at 1 and
        // grow by one per request.
        synchronized (this) {
            id = ++nextId;
            pending.put(id, callback);
        }
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionActivity.EXTRA_REQUEST_ID, id);
        // Starting an activity from a non-Activity context, such as the input method service or
        // the application, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void requestPermissions(Context context, String[] permissions, PermissionCallback callback) {
        request(context, permissions, callback);
    }

    /**
     * 由 {@link PermissionActivity} 交回一次申请的结果。
     */
    void deliver(int id, boolean granted) {
        PermissionCallback callback;
        // Reading and removing under the lock means a second delivery for the same id finds
        // nothing and returns, so each callback fires at most once.
        synchronized (this) {
            callback = pending.get(id);
            pending.remove(id);
        }
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
