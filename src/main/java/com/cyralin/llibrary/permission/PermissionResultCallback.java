package com.cyralin.llibrary.permission;

/**
 * A permission result listener ({@link PermissionCallback}) under the name some callers use.
 */
public interface PermissionResultCallback extends PermissionCallback {
}
