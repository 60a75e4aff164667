package com.cyralin.llibrary.permission;

/**
 * The permission groups of {@link PermissionMessages} under the name some callers use.
 */
public class PermissionConstants {

    public static class PermissionGroups extends PermissionMessages.PermissionGroups {
    }
}
