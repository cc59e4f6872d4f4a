// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission android.permission.NOTIFICATION_SERVICE.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class NotificationServicePermission extends SpecialPermission {
    public NotificationServicePermission(String packageName) {
        super("android.permission.NOTIFICATION_SERVICE", packageName);
    }
}
