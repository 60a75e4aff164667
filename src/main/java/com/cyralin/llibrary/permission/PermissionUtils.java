package com.cyralin.llibrary.permission;

/**
 * Permission checks ({@link PermissionChecker}) under the name some callers use.
 */
public class PermissionUtils extends PermissionChecker {
}
