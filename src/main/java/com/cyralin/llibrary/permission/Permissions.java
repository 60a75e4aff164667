package com.cyralin.llibrary.permission;

/**
 * The permission groups of {@link PermissionMessages} under the names some callers use.
 */
public class Permissions {

    public static class PermissionGroups extends PermissionMessages.PermissionGroups {
    }

    public static class Groups extends PermissionMessages.PermissionGroups {
    }

    public static class Group {

        /** 存储权限（{@link PermissionMessages.PermissionGroups#STORAGE_PERMISSIONS}）。 */
        public static final String[] STORAGE = PermissionMessages.PermissionGroups.STORAGE_PERMISSIONS;
    }
}
