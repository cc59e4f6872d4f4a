// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.ACCESS_NOTIFICATION_POLICY.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class AccessNotificationPolicyPermission extends SpecialPermission {
    public AccessNotificationPolicyPermission() {
        super(Manifest.permission.ACCESS_NOTIFICATION_POLICY, null);
    }
}
