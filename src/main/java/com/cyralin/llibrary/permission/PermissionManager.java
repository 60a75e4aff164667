package com.cyralin.llibrary.permission;

/**
 * Runtime permission requests ({@link PermissionRequester}) under the name some callers use.
 */
public class PermissionManager extends PermissionRequester {

    private PermissionManager() {
    }
}
