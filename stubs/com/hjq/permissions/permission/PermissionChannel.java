// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// how a permission is asked for: through the platform's permission request or a settings page
// opened for a result.
package com.hjq.permissions.permission;

public enum PermissionChannel {
    REQUEST_PERMISSIONS,
    START_ACTIVITY_FOR_RESULT
}
